/*
 * Streams a file as a multipart/form-data request body without reading it all into memory. The
 * constructor builds the head and tail bytes once. getContentLength, getContent and writeTo all
 * place those bytes around the file's bytes in the same order. The file is reopened on every read,
 * so the body can be sent more than once.
 */
package com.zendavel.qfilehd.TOGODrive.thumbnail;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;

/**
 * The body of an upload request: the file as the one part of a multipart/form-data form, with
 * the boundary that the content type names ("multipart/form-data;boundary=*****").
 */
public class ChunkedUpload extends AbstractHttpEntity implements Cloneable {
    private final File mFile;
    private final byte[] mHead;
    private final byte[] mTail;

    public ChunkedUpload(File file, String contentType) {
        mFile = file;
        setContentType(contentType);
        // The boundary is everything after "boundary=", so "multipart/form-data;boundary=*****"
        // gives "*****". contentType must contain that marker.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        try {
            // The head opens the part with "--" and the boundary, names the file, and ends with
            // the blank line that separates part headers from data.
            mHead = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data;name=\"uploadfile\";filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
            mTail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        } catch (IOException e) {
            // Java always supports UTF-8, so this exception is only wrapped to satisfy the
            // compiler.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // Counted in bytes: with boundary "*****" the tail is 13 bytes, so a 1000-byte file adds
        // 1013 to the head's length.
        return mHead.length + mFile.length() + mTail.length;
    }

    @Override
    public InputStream getContent() throws IOException {
        // New streams are built on every call, which is what lets isRepeatable return true.
        return new SequenceInputStream(new ByteArrayInputStream(mHead),
                new SequenceInputStream(new FileInputStream(mFile), new ByteArrayInputStream(mTail)));
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        if (outputStream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        outputStream.write(mHead);
        InputStream in = new FileInputStream(mFile);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } finally {
            // The file is closed even when writing to the connection fails.
            in.close();
        }
        outputStream.write(mTail);
        outputStream.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
