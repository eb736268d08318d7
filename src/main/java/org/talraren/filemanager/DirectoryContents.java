package org.talraren.filemanager;

public class DirectoryContents {
}
