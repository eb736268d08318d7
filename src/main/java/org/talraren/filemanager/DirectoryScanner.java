package org.talraren.filemanager;

public class DirectoryScanner {
}
