/*
 * Reads a vCard file line by line into Contact objects. Each contact holds its raw lines and the
 * numbers taken from TEL lines. A contact is added to the result only when its END:VCARD line is
 * reached. Any exception stops the read and returns the contacts completed so far, so a missing
 * file gives an empty list.
 */
package com.zendavel.qfilehd.TOGODrive.phonebook;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class VCardParser {
    public VCardParser() {
    }

    public ArrayList<Contact> parse(File file) {
        ArrayList<Contact> contacts = new ArrayList<>();
        Contact contact = null;
        InputStream is = null;

        try {
            is = new FileInputStream(file);
            // Decodes with the platform's default charset, because no charset is named here.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = reader.readLine()) != null) {
                // A byte-order mark is stripped only while no contact has started, so a marked
                // first line "BEGIN:VCARD" is still recognised.
                if (contact == null && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                // Skips every line before the first BEGIN:VCARD. After that, contact is never null
                // again, so lines between an END and the next BEGIN are added to the raw data of
                // the contact just ended.
                if (contact == null && !line.equalsIgnoreCase("BEGIN:VCARD")) {
                    continue;
                }
                if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                    // Starts a new contact. Lines before the first BEGIN are skipped.
                    contact = new Contact();
                    contact.setHasBegin(true);
                } else if (line.startsWith("VERSION")) {

                } else if (line.startsWith("N")) {

                } else if (line.startsWith("FN")) {

                } else if (line.startsWith("X-PHONETIC-LAST-NAME")) {

                } else if (line.startsWith("X-ANDROID-CUSTOM")) {

                } else if (line.startsWith("TEL")) {
                    String[] data = line.split(":");
                    // Keeps the text after the last colon, so "TEL;TYPE=CELL:555-0100" stores
                    // "555-0100".
                    contact.addNumbers(data[data.length - 1]);
                } else if (line.startsWith("EMAIL")) {

                } else if (line.startsWith("ADR")) {

                } else if (line.startsWith("ORG")) {

                } else if (line.startsWith("TITLE")) {

                } else if (line.startsWith("URL")) {

                } else if (line.startsWith("PHOTO")) {

                } else if (line.startsWith("NOTE")) {

                } else if (line.startsWith("BDAY")) {

                } else if (line.startsWith("X-AIM")) {

                } else if (line.startsWith("X-SIP")) {

                } else if (line.equalsIgnoreCase("END:VCARD")) {
                    // The contact is added before its flag is set; both refer to the same object,
                    // so the flag is visible in the list.
                    contacts.add(contact);
                    contact.setHasEnd(true);
                }
                // Every line from BEGIN through END, including those two lines, goes into the raw
                // data, whichever branch it took.
                contact.appendRawData(line);
            }

            // On the normal path the stream is closed here; the finally block closes it when an
            // exception ended the loop early.
            is.close();
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return contacts;
    }
}
