/*
 * Carries the outcome of a sync task: a ReturnCode, an optional extra object and an optional
 * exception, each set and read through plain accessors.
 */
package com.zendavel.qfilehd.qsync;

public class QsyncTaskResult {

	public enum ReturnCode {
		SUCCESS,
		UNKNOWN,
		FAILED,
		CANCELED,
		SKIPPED,
		INVALID_PARAMETER,
		AUTHENTICATION_FAILED,
		CONNECT_FAILED,
		SOURCE_FILE_DELETED,
		FAILED_WIFI_ONLY,
		FAILED_PERMISSION_DENIED,
		EXCEPTION_THROWN,
		UPLOAD_PAUSED,
		FAILED_SSLCERTIFICATE,
		FAILED_TWOSTEP_VERIFY,
		AUTHFAILED_NOREMEMBER_PASSWORD,
		FAILED_MODIFY_FOLDERNAME,
		FAILED_REMOTEFOLDER_PERMISSION_ERROR,
		FAILED_NO_SYSTEM_PERMISSION,
		FAILED_NO_NETWORK,
		FAILED_BATTERY_CHARGE_ONLY
	}

	/**
	 * Starts as UNKNOWN, so a result that was never set reads as UNKNOWN rather than SUCCESS or
	 * null.
	 */
	private ReturnCode mReturnCode = ReturnCode.UNKNOWN;

	private Object mExtraInfo = null;

    /**
     * Both the extra info and the exception stay null unless a setter is called, so callers must
     * null-check them.
     */
    private Exception mException = null;

	public ReturnCode getResult() {
		return this.mReturnCode;
	}

	public void setResult(ReturnCode returnCode) {
		mReturnCode = returnCode;
	}

	public Object getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Object object) {
		mExtraInfo = object;
	}

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }
}
