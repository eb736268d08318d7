package com.lanmetro.common.library.datastruct;

/**
 * One address of a server that a login tries: the address, its port and what kind of address it
 * is (see the CONNECT_TYPE_ values).
 */
public class QCL_IPInfoItem {
    public static final int CONNECT_TYPE_UNKNOWN = -1;
    public static final int CONNECT_TYPE_HOST = 0;
    public static final int CONNECT_TYPE_LAN = 1;
    public static final int CONNECT_TYPE_MYCLOUD = 2;
    public static final int CONNECT_TYPE_DDNS = 3;
    public static final int CONNECT_TYPE_EXTERNAL = 4;
    public static final int CONNECT_TYPE_CLOUDLINK = 5;

    private String mAddress = "";
    private String mPort = "";
    private int mConnectIPType = CONNECT_TYPE_UNKNOWN;

    public QCL_IPInfoItem() {
    }

    public QCL_IPInfoItem(String address, String port, int connectIPType) {
        setAddress(address);
        setPort(port);
        mConnectIPType = connectIPType;
    }

    public String getAddress() { return mAddress; }
    public void setAddress(String address) { mAddress = address == null ? "" : address; }

    public String getPort() { return mPort; }
    public void setPort(String port) { mPort = port == null ? "" : port; }

    public int getConnectIPType() { return mConnectIPType; }
    public void setConnectIPType(int type) { mConnectIPType = type; }
}
