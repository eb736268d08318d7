package org.talraren.filemanager;

public class SdCardManagerActivity {
}
