/*
 * Holds one vCard entry as read from a file: its raw text lines, the phone numbers taken from its
 * TEL lines, and flags recording whether its BEGIN and END lines were seen.
 */
package com.zendavel.qfilehd.TOGODrive.phonebook;

import java.util.ArrayList;

public class Contact {
    private String                  rawData     = "";
    private ArrayList<String>       numbers     = new ArrayList<>();
    private boolean                 hasBegin    = false;
    private boolean                 hasEnd      = false;

    public Contact() {
    }

    public void appendRawData(String rawData) {
        // A newline is added after each appended piece, so the raw data keeps the original line
        // breaks and ends with one.
        this.rawData = this.rawData + rawData + "\n";
    }

    public String getRawData() {
        return rawData;
    }

    public void addNumbers(String number) {
        numbers.add(number);
    }

    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public void setHasBegin(boolean hasBegin) {
        this.hasBegin = hasBegin;
    }

    public boolean getHasBegin() {
        return hasBegin;
    }

    public void setHasEnd(boolean hasEnd) {
        this.hasEnd = hasEnd;
    }

    public boolean getHasEnd() {
        return hasEnd;
    }
}
