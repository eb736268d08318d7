package com.zendavel.standin.p2ptunnel;

/**
 * STAND-IN for the P2P tunnel SDK behind TutkTunnelWrapper, which relays a connection to a
 * storage server through a cloud service. That service can't be had here.
 *
 * It connects nothing: no tunnel is ever open, so the connection mode it reports is always
 * CONNECTION_MODE_NONE.
 */
public final class P2PTunnel {
    public static final String CONNECTION_MODE_NONE = "";

    private P2PTunnel() {
    }

    /** How the open tunnel reaches the device (direct, relay, ...); none here. */
    public static String getConnectionMode() {
        return CONNECTION_MODE_NONE;
    }
}
