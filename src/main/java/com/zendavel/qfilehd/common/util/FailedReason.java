package com.zendavel.qfilehd.common.util;

/**
 * Why a processing step failed: its kind and the exception behind it.
 */
public class FailedReason {
    public enum FailedType {
        UNKNOWN
    }

    private final FailedType mType;
    private final Exception mException;

    public FailedReason(FailedType type, Exception exception) {
        mType = type;
        mException = exception;
    }

    public FailedType getType() {
        return mType;
    }

    public Exception getException() {
        return mException;
    }
}
