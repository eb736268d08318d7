/*
 * Asks a server over HTTP for system settings, using a session's scheme, host, port and session
 * id, and maps the answers into a SystemInfo. getIsSslStatus parses an XML reply; only when it
 * reports authPassed equal to 1 does it pass the parsed document to parseSslStatus for the SSL and
 * SSLForce flags. getSystemStatus parses a JSON reply and copies each key that is present. Both
 * fetchers catch every exception and return the SystemInfo with whatever fields were set before
 * the failure. The two DOM parsers descend by taking the first matching element at each level and
 * return a default when any level is missing.
 */
package com.zendavel.qfilehd.controller;

import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SystemController {

    /**
     * The URL is plain concatenation of the session's SSL value, host, port, path and sid, with no
     * separators added here. A null or empty response leaves the returned SystemInfo at its
     * defaults.
     */
    public static SystemInfo getIsSslStatus(QCL_Session session) {
        SystemInfo systemInfo = new SystemInfo();
        try {
            String ssl_status_file= "/cgi-bin/sys/sysRequest.cgi?subfunc=sys_setting";
            String httpURL= session.getSSL() + session.getServerHost()+session.getPort() + ssl_status_file+"&sid=" + session.getSid();
            // the session id is left out of the log
            DebugLog.log("httpURL: " + session.getSSL() + session.getServerHost()+session.getPort() + ssl_status_file);

            String response = HttpRequestHelper.get(httpURL, session);
            if (response != null && response.length() > 0) {
                DebugLog.log("response: " + response);
                CommonFunctions commonFunctions = new CommonFunctions(response.toString());

                String authPassed = commonFunctions.getTagValue("authPassed");
                // A non-numeric authPassed makes parseInt throw; the catch below then returns
                // SystemInfo with neither flag set. Any value other than 1 also skips both flags.
                if(authPassed != null && Integer.parseInt(authPassed) == 1){
                    // The same parsed document is searched twice, once per tag name. A tag that is
                    // absent or not exactly "1" maps to 0.
                    boolean isOpenSSLforce = parseSslStatus(commonFunctions.getDoc(), "SSLForce");
                    systemInfo.setSSLForce(isOpenSSLforce ? 1: 0);
                    boolean isOpenSSL = parseSslStatus(commonFunctions.getDoc(), "SSL");
                    systemInfo.setSSL(isOpenSSL ? 1: 0);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return systemInfo;
    }

    /**
     * Each key is optional and guarded by has, so missing keys keep SystemInfo's defaults. A key
     * with the wrong type makes the getter throw, and the catch skips every later key. For
     * example, a non-numeric "SSL" keeps cloud_link_enable but leaves SSL and everything after it
     * unset.
     */
    public static SystemInfo getSystemStatus(QCL_Session session) {
        SystemInfo systemInfo = new SystemInfo();
        try {
            String ssl_status_file= "/cgi-bin/filemanager/utilRequest.cgi?func=get_sys_setting";
            String httpURL= session.getSSL() + session.getServerHost()+session.getPort() + ssl_status_file+"&sid=" + session.getSid();
            // the session id is left out of the log
            DebugLog.log("httpURL: " + session.getSSL() + session.getServerHost()+session.getPort() + ssl_status_file);

            String response = HttpRequestHelper.get(httpURL, session);
            if (response != null && response.length() > 0) {
                // A reply that is not a JSON object makes this constructor throw, which ends up in
                // the catch with nothing set.
                JSONObject jsonData = new JSONObject(response);
                if(jsonData.has("cloud_link_enable")) {
                    systemInfo.setCloud_link_enable(jsonData.getInt("cloud_link_enable"));
                }
                if(jsonData.has("SSL")) {
                    systemInfo.setSSL(jsonData.getInt("SSL"));
                }
                if(jsonData.has("SSLForce")) {
                    systemInfo.setSSLForce(jsonData.getInt("SSLForce"));
                }
                if(jsonData.has("rtt_support")) {
                    systemInfo.setRtt_support(jsonData.getInt("rtt_support"));
                }
                if(jsonData.has("show_qsync")) {
                    systemInfo.setShow_qsync(jsonData.getInt("show_qsync"));
                }
                if(jsonData.has("qsync_version")) {
                    // qsync_version, qsirch_enable and video_version are read as strings, while
                    // the rest are read as numbers.
                    systemInfo.setQsync_version(jsonData.getString("qsync_version"));
                }
                if(jsonData.has("qsirch_enable")) {
                    systemInfo.setQsirch_enable(jsonData.getString("qsirch_enable"));
                }
                if(jsonData.has("transcode_server_status")) {
                    systemInfo.setTranscode_server_status(jsonData.getInt("transcode_server_status"));
                }
                if(jsonData.has("video_enable")) {
                    systemInfo.setVideoEnable(jsonData.getInt("video_enable"));
                }
                if(jsonData.has("video_version")) {
                    systemInfo.setVideoVersion(jsonData.getString("video_version"));
                }
                if(jsonData.has("func_bits")) {
                    // func_bits, cachemount and cm_status are read as long so values wider than
                    // int are kept.
                    systemInfo.setFuncBits(jsonData.getLong("func_bits"));
                }
                if(jsonData.has("cachemount")) {
                    systemInfo.setCachemount(jsonData.getLong("cachemount"));
                }
                if(jsonData.has("cm_status")) {
                    systemInfo.setCm_status(jsonData.getLong("cm_status"));
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return systemInfo;
    }

    /**
     * Follows firmware, then version, then that element's first child, and returns its value
     * trimmed. For example, a version element with text " x " gives "x". The result is "" when the
     * document is null, any level is missing, or the node value is null.
     */
    public static String parseFirmwareVersion(Document doc) {
        String version = "";

        if (doc != null) {
            // normalize merges adjacent text nodes, so the first child read below holds the whole
            // text rather than a fragment.
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());

            NodeList firmNodeList = doc.getElementsByTagName("firmware");
            if (firmNodeList != null) {
                // getElementsByTagName searches all descendants, not just direct children, and
                // item(0) is null for an empty list. Only the first firmware element is used.
                Element firmNode = (Element) firmNodeList.item(0);
                if (firmNode != null && firmNode.hasChildNodes()) {
                    NodeList versionNodeList = firmNode.getElementsByTagName("version");
                    if (versionNodeList != null) {
                        Element versionNode = (Element) versionNodeList.item(0);
                        if (versionNode != null) {
                            NodeList nodeList = versionNode.getChildNodes();
                            if (nodeList != null && nodeList.item(0) != null) {
                                version = nodeList.item(0).getNodeValue();
                                DebugLog.log("Firmware Version: " + version);
                                if(version != null)
                                    version = version.trim();
                                else
                                    version = "";
                            } else {
                                DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("versionNode is null! wth!?");
                        }
                    } else {
                        DebugLog.log("versionNodeList is null! wth!?");
                    }
                }
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }

        return version;
    }

    /**
     * Follows func, then ownContent, then system, then the element named by parseItem, and returns
     * true only when that element's first child text equals "1". "0", " 1", an absent element or a
     * null document all give false.
     */
    public static boolean parseSslStatus(Document doc, String parseItem) {
        boolean sslForce = false;

        if (doc != null) {
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());

            NodeList functionNodeList = doc.getElementsByTagName("func");
            if (functionNodeList != null) {
                Element function = (Element) functionNodeList.item(0);
                if (function != null && function.hasChildNodes()) {
                    NodeList ownContentNodeList = function.getElementsByTagName("ownContent");
                    if (ownContentNodeList != null) {
                        Element ownContentElement = (Element) ownContentNodeList.item(0);
                        if (ownContentElement != null && ownContentElement.hasChildNodes()) {
                            NodeList systemNodeList = ownContentElement.getElementsByTagName("system");
                            if (systemNodeList != null) {
                                Element systemElement = (Element) systemNodeList.item(0);
                                if (systemElement != null && systemElement.hasChildNodes()) {
                                    // parseItem is used directly as the tag name, and DOM tag
                                    // matching is case-sensitive, so "SSL" and "SSLForce" must
                                    // match the reply's tag names exactly.
                                    NodeList sslForceNodeList = systemElement.getElementsByTagName(parseItem);
                                    if (sslForceNodeList != null) {
                                        Element sslForceElement = (Element) sslForceNodeList.item(0);
                                        if (sslForceElement != null) {
                                            NodeList nodeList = sslForceElement.getChildNodes();
                                            if (nodeList != null && nodeList.item(0) != null) {
                                                String sslForceString = nodeList.item(0).getNodeValue();
                                                if (sslForceString != null) {
                                                    DebugLog.log("sslForce: " + sslForceString);
                                                    // Unlike the firmware parser there is no trim here,
                                                    // so surrounding whitespace makes the comparison
                                                    // fail.
                                                    sslForce = (sslForceString.equals("1")) ? true : false;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                DebugLog.log("systemNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("ownContentElement is null! wth!?");
                        }
                    } else {
                        DebugLog.log("ownContentNodeList is null! wth!?");
                    }
                }
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }

        return sslForce;
    }
}
