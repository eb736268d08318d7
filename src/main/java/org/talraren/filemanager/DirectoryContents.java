package org.talraren.filemanager;

import java.util.ArrayList;
import java.util.List;

/**
 * What a DirectoryScanner found in a folder: the storage card entry, the folders and the files,
 * and whether the folder holds a ".nomedia" file.
 */
public class DirectoryContents {
    public List<IconifiedText> listDir = new ArrayList<IconifiedText>();
    public List<IconifiedText> listFile = new ArrayList<IconifiedText>();
    public List<IconifiedText> listSdCard = new ArrayList<IconifiedText>();
    public boolean noMedia = false;
}
