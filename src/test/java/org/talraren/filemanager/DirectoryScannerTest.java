/*
 * Builds a small folder tree in a temporary directory, scans it twice and checks how the entries
 * are split into folders, files and the card folder.
 */
package org.talraren.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectoryScannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scanSortsEntriesIntoFoldersFilesAndCard() throws Exception {
        File dir = tmp.newFolder("scan");
        new File(dir, "Photos").mkdir();
        new File(dir, "card").mkdir();
        new File(dir, "a.txt").createNewFile();
        new File(dir, ".nomedia").createNewFile();

        // The fifth argument is the card path, so the folder at that path goes to listSdCard and
        // not to listDir.
        DirectoryContents all = new DirectoryScanner(dir, null, null, null,
                new File(dir, "card").getAbsolutePath(), false, false).scan();
        assertEquals(Collections.singletonList("Photos"), names(all.listDir));
        assertEquals(Collections.singletonList("card"), names(all.listSdCard));
        // There are two files because .nomedia is listed as an ordinary file as well as setting
        // noMedia.
        assertEquals(2, all.listFile.size());
        assertTrue(all.noMedia);
        IconifiedText file = all.listFile.get(names(all.listFile).indexOf("a.txt"));
        // For a file item, getAbsolutePath gives the folder that holds it, not the file's own
        // path.
        assertEquals(dir.getAbsolutePath(), file.getAbsolutePath());
        assertEquals(false, file.isDirectory());

        // With an empty card path and the last flag true, both folders land in listDir and no file
        // is kept.
        DirectoryContents foldersOnly = new DirectoryScanner(dir, null, null, null, "", false, true).scan();
        assertEquals(2, foldersOnly.listDir.size());
        assertTrue(foldersOnly.listFile.isEmpty());
    }

    private static List<String> names(List<IconifiedText> items) {
        List<String> names = new ArrayList<String>();
        for (IconifiedText item : items) {
            names.add(item.getText());
        }
        // Sorting makes the assertions independent of the order the scan returns entries in.
        Collections.sort(names);
        return names;
    }
}
