package org.talraren.filemanager;

public class IconifiedText {
}
