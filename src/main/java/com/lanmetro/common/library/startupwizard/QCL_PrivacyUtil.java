package com.lanmetro.common.library.startupwizard;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.QCA_CloudAnalyticsManager;

import java.util.Locale;

/**
 * Usage statistics, sent only with the user's consent (given in the start-up wizard, kept in the
 * preference PREFERENCE_NAME / KEY_ANALYTICS_AGREED), and the names of connection types they
 * carry.
 */
public class QCL_PrivacyUtil {
    public static final String PREFERENCE_NAME = "qcl_privacy";
    public static final String KEY_ANALYTICS_AGREED = "analytics_agreed";

    public static final String CONNECT_TYPE_HOST = "Host";
    public static final String CONNECT_TYPE_LAN = "LAN";
    public static final String CONNECT_TYPE_MYCLOUD = "mycloud";
    public static final String CONNECT_TYPE_DDNS = "DDNS";
    public static final String CONNECT_TYPE_EXTERNAL = "External IP";
    public static final String CONNECT_TYPE_CLOUDLINK = "CloudLink";
    public static final String CONNECT_TYPE_UNKNOWN = "Unknown";

    public static boolean isAnalyticsAgreed(Context context) {
        return context != null && context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ANALYTICS_AGREED, false);
    }

    public static void setAnalyticsAgreed(Context context, boolean agreed) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ANALYTICS_AGREED, agreed).apply();
    }

    /** Records one server request (its duration from startTime) when the user agreed. */
    public static void addCgiAnalytics(Context context, String category, String action, long startTime,
                                       String connectType, String status, String reason, String serverId) {
        if (!isAnalyticsAgreed(context)) {
            return;
        }
        QCA_CloudAnalyticsManager.getInstance(context).addCgiEvent(category, action,
                System.currentTimeMillis() - startTime, connectType, status, reason, serverId);
    }

    /** The kind of address a host is, as a QCL_IPInfoItem.CONNECT_TYPE_ value. */
    public static int getIPConnectType(String host) {
        if (host == null || host.isEmpty()) {
            return QCL_IPInfoItem.CONNECT_TYPE_UNKNOWN;
        }
        if (host.equals("127.0.0.1") || host.equalsIgnoreCase("cloudlink")) {
            return QCL_IPInfoItem.CONNECT_TYPE_CLOUDLINK;
        }
        if (QCL_QNAPCommonResource.checkIsLanIP(host)) {
            return QCL_IPInfoItem.CONNECT_TYPE_LAN;
        }
        if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(host)) {
            return QCL_IPInfoItem.CONNECT_TYPE_MYCLOUD;
        }
        if (QCL_QNAPCommonResource.checkIsLanExternalIP(host)) {
            return QCL_IPInfoItem.CONNECT_TYPE_EXTERNAL;
        }
        if (QCL_QNAPCommonResource.checkIsDDNS(host)) {
            return QCL_IPInfoItem.CONNECT_TYPE_DDNS;
        }
        return QCL_IPInfoItem.CONNECT_TYPE_HOST;
    }

    /** The name of a QCL_IPInfoItem.CONNECT_TYPE_ value. */
    public static String getConnectType(int connectIPType) {
        switch (connectIPType) {
            case QCL_IPInfoItem.CONNECT_TYPE_HOST:
                return CONNECT_TYPE_HOST;
            case QCL_IPInfoItem.CONNECT_TYPE_LAN:
                return CONNECT_TYPE_LAN;
            case QCL_IPInfoItem.CONNECT_TYPE_MYCLOUD:
                return CONNECT_TYPE_MYCLOUD;
            case QCL_IPInfoItem.CONNECT_TYPE_DDNS:
                return CONNECT_TYPE_DDNS;
            case QCL_IPInfoItem.CONNECT_TYPE_EXTERNAL:
                return CONNECT_TYPE_EXTERNAL;
            case QCL_IPInfoItem.CONNECT_TYPE_CLOUDLINK:
                return CONNECT_TYPE_CLOUDLINK;
            default:
                return CONNECT_TYPE_UNKNOWN;
        }
    }

    /** As above; an unknown type is taken from the host address. */
    public static String getConnectType(int connectIPType, String host) {
        if (connectIPType == QCL_IPInfoItem.CONNECT_TYPE_UNKNOWN) {
            connectIPType = getIPConnectType(host);
        }
        return getConnectType(connectIPType);
    }

    public static boolean isCloudlinkConnect(String addressType) {
        return addressType != null && addressType.startsWith(CONNECT_TYPE_CLOUDLINK);
    }

    /** The cloud link type named with the tunnel's connection mode, e.g. "CloudLink P2P". */
    public static String getTutkConnectType(String connectionMode) {
        if (connectionMode == null || connectionMode.trim().isEmpty()) {
            return CONNECT_TYPE_CLOUDLINK;
        }
        return CONNECT_TYPE_CLOUDLINK + " " + connectionMode.trim().toUpperCase(Locale.US);
    }
}
