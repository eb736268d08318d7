/*
 * Feeds VCardParser small vCard files written to a temporary folder and checks the contacts it
 * returns. A card counts only once END:VCARD closes it, its TEL values are kept in order whatever
 * their TYPE parameters, and its raw data keeps its own lines. A blank first line must not hide
 * the cards after it.
 */
package com.zendavel.qfilehd.TOGODrive.phonebook;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCardParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsNumbersOfEachFinishedCard() throws Exception {
        File file = folder.newFile("contacts.vcf");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nTEL;TYPE=CELL:0912345678\nTEL;TYPE=HOME:021234\nEND:VCARD\n"
                    + "BEGIN:VCARD\nFN:Bob\nTEL:555\nEND:VCARD\n"
                    + "BEGIN:VCARD\nFN:Unfinished\nTEL:777\n");
        }

        ArrayList<Contact> contacts = new VCardParser().parse(file);

        // The count is two, not three, because the card for Unfinished has no END:VCARD line.
        assertEquals(2, contacts.size());
        assertEquals("[0912345678, 021234]", contacts.get(0).getNumbers().toString());
        assertEquals("[555]", contacts.get(1).getNumbers().toString());
        // Newlines are dropped before comparing, so only the card's lines and their order are
        // checked, not how they are joined.
        assertEquals("BEGIN:VCARDFN:BobTEL:555END:VCARD", contacts.get(1).getRawData().replace("\n", ""));
    }

    @Test
    public void readsCardsAfterABlankFirstLine() throws Exception {
        File file = folder.newFile("blank.vcf");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("\nBEGIN:VCARD\nFN:Ann\nTEL:555\nEND:VCARD\n");
        }

        ArrayList<Contact> contacts = new VCardParser().parse(file);

        assertEquals(1, contacts.size());
        assertEquals("[555]", contacts.get(0).getNumbers().toString());
    }
}
