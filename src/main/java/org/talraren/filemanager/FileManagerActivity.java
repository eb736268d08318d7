package org.talraren.filemanager;

public class FileManagerActivity {
}
