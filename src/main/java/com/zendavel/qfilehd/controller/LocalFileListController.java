package com.zendavel.qfilehd.controller;

public class LocalFileListController {
}
