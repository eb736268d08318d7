package org.talraren.filemanager.util;

public class FileUtils {
}
