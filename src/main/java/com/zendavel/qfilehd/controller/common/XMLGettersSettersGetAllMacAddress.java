/*
 * Collects network interface MAC addresses from SAX parse callbacks: the interface count, the
 * first non-empty macAddress value, and the text of eth0 to ethN-1 elements that close while
 * inside an AllMacAddress element. parserStartElement resets the list and opens the AllMacAddress
 * scope, and parserEndElement records values as elements close. Order matters: NetworkNumber must
 * close before the eth elements, or they are skipped.
 */
package com.zendavel.qfilehd.controller.common;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLGettersSettersGetAllMacAddress implements QCL_BaseSaxXMLParser {
    private int networkNumber = 0;
    private ArrayList<String> allMacAddressList = new ArrayList<String>();
    private String macAddress = "";
    private boolean inItem = false;

    @Override
    public void parserStartElement(String uri, String localName, String qName, String value) {
        if (localName.equalsIgnoreCase("AllMacAddress")) {
            allMacAddressList = new ArrayList<String>();
            inItem = true;
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        if (localName.equalsIgnoreCase("NetworkNumber")) {
            // Integer.parseInt throws NumberFormatException if the element text is not a plain
            // integer, such as empty or padded text.
            setNetworkNumber(Integer.parseInt(value));
        } else if (localName.equalsIgnoreCase("macAddress") && getMacAddress().isEmpty()) {
            setMacAddress(value);
        } else if (localName.equalsIgnoreCase("AllMacAddress")) {
            inItem = false;
        }

        // Example: with networkNumber 2, only eth0 and eth1 match; eth2 is ignored, and so is any
        // eth element closed outside AllMacAddress.
        if (getNetworkNumber() > 0) {
            for (int index = 0; index < getNetworkNumber(); index++) {
                if (localName.equalsIgnoreCase(("eth" + String.valueOf(index))) && inItem) {
                    DebugLog.log(localName + " = " + value);
                    allMacAddressList.add(value);
                }
            }
        }

    }

    public int getNetworkNumber() {
        return networkNumber;
    }

    public void setNetworkNumber(int networkNumber) {
        this.networkNumber = networkNumber;
    }

    public ArrayList<String> getAllMacAddressList() {
        return allMacAddressList;
    }

    public void setAllMacAddressList(ArrayList<String> allMacAddressList) {
        this.allMacAddressList = allMacAddressList;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

}
