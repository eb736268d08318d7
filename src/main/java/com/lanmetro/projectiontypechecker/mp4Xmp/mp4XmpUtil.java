/*
 * getSphericalType opens the file read-only, lets findXml walk its boxes from offset 0 to the file
 * length, and closes the file in every case. findXml returns the first XMP or spherical uuid
 * payload that parseProjection recognizes, recursing into container boxes, and getSphericalType
 * maps that text with parseProjection once more.
 */
package com.lanmetro.projectiontypechecker.mp4Xmp;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Reads the projection type of a 360-degree video from an MP4 file's XMP data: the XML held in a
 * "uuid" box with the XMP id or the spherical-video id, at top level or inside moov/trak/udta.
 * The XML names the projection in a ProjectionType element or attribute ("equirectangular",
 * "cubemap"), or only says Spherical true (taken as equirectangular).
 */
public class mp4XmpUtil {
    public static final int PROJECTION_NONE = 0;
    public static final int PROJECTION_EQUIRECTANGULAR = 1;
    public static final int PROJECTION_CUBEMAP = 2;

    /**
     * Box ids are compared as lowercase hex, the form toHex produces.
     */
    private static final String XMP_UUID = "be7acfcb97a942e89c71999491e3afac";
    private static final String SPHERICAL_UUID = "ffcc8263f8554a938814587a02521fdd";
    /**
     * Larger uuid payloads are skipped, which also keeps the int cast of the payload length in
     * range.
     */
    private static final int MAX_XML_SIZE = 1024 * 1024;

    /** PROJECTION_NONE, PROJECTION_EQUIRECTANGULAR or PROJECTION_CUBEMAP. */
    public static int getSphericalType(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            String xml = findXml(file, 0, file.length());
            return xml == null ? PROJECTION_NONE : parseProjection(xml);
        } finally {
            file.close();
        }
    }

    /** The projection named in spherical XMP text. */
    public static int parseProjection(String xml) {
        String text = xml.toLowerCase(Locale.US);
        int at = text.indexOf("projectiontype");
        if (at >= 0) {
            // Only 80 characters after the name are searched, and cubemap is checked before
            // equirectangular.
            String rest = text.substring(at, Math.min(text.length(), at + 80));
            if (rest.contains("cubemap")) {
                return PROJECTION_CUBEMAP;
            }
            if (rest.contains("equirectangular")) {
                return PROJECTION_EQUIRECTANGULAR;
            }
        }
        // (?s) lets the dots cross newlines, and one to four non-letters may sit between the
        // words, e.g. lowercased "<GSpherical:Spherical>true" contains "spherical>true".
        if (text.matches("(?s).*spherical[^a-z]{1,4}true.*")) {
            return PROJECTION_EQUIRECTANGULAR;
        }
        return PROJECTION_NONE;
    }

    private static String findXml(RandomAccessFile file, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            // The 32-bit size is read unsigned, so sizes of 2^31 and up do not turn negative.
            long size = file.readInt() & 0xffffffffL;
            byte[] typeBytes = new byte[4];
            file.readFully(typeBytes);
            String type = new String(typeBytes, Charset.forName("ISO-8859-1"));
            long header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            // This check also guarantees progress: every box moves pos on by at least its 8-byte
            // header.
            if (size < header || pos + size > end) {
                return null;
            }
            if (type.equals("moov") || type.equals("trak") || type.equals("udta")) {
                String xml = findXml(file, pos + header, pos + size);
                if (xml != null) {
                    return xml;
                }
            } else if (type.equals("uuid") && size >= header + 16) {
                byte[] id = new byte[16];
                file.readFully(id);
                String hex = toHex(id);
                // The file pointer now sits after the id; e.g. a box of size 1048 with an 8-byte
                // header holds 1048 - 8 - 16 = 1024 bytes of XML.
                long length = size - header - 16;
                if ((hex.equals(XMP_UUID) || hex.equals(SPHERICAL_UUID)) && length <= MAX_XML_SIZE) {
                    byte[] data = new byte[(int) length];
                    file.readFully(data);
                    String xml = new String(data, Charset.forName("UTF-8"));
                    // An XMP box without projection data does not end the search; later boxes may
                    // still match.
                    if (parseProjection(xml) != PROJECTION_NONE) {
                        return xml;
                    }
                }
            }
            pos += size;
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
