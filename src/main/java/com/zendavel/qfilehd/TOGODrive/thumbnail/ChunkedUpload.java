package com.zendavel.qfilehd.TOGODrive.thumbnail;

public class ChunkedUpload {
}
