/*
 * Carries the outcome of one transfer task: a return code, an optional exception, an untyped extra
 * payload and the related FileItem. A new result starts as UNKNOWN with every other field null,
 * and setters fill it afterwards.
 */
package com.zendavel.qfilehd.service;

import com.zendavel.qfilehd.common.component.FileItem;

public class QfileTaskResult {
	public FileItem mFileItem;
    private ReturnCode mReturnCode;
    private Object mExtraInfo;
    private Exception mException;

    public QfileTaskResult() {
    	mReturnCode = ReturnCode.UNKNOWN;
        mExtraInfo =  null;
        mException = null;
        mFileItem=null;
    }

    /**
     * Each trailing number equals the constant's ordinal(). Adding a constant anywhere but at the
     * end would shift the ordinals of the constants after it.
     */
    public enum ReturnCode {
        SUCCESS,//0
        UNKNOWN,//1
        FAILED,//2
        CANCELED,//3
        SKIPPED,//4
        INVALIDPARAM,//5
        AUTHFAILED,//6
        CONNECTFAILED,//7
        EXCEPTIONTHROWN,//8
        INSUFFICIENTSPACE,//9
        FAILED_WIFI_ONLY,//10
        FAILED_PERMISSION_DENIED,//11
        FAILED_SSLCERTIFICATE,//12
        FAILED_TWOSTEP_VERIFY,//13
        AUTHFAILED_NOREMEMBER_PASSWORD,//14
        SOURCE_FILE_DELETED,//15
        OVER_SYSTEM_LIMIT,//16
        FAILED_REMOTEFOLDER_PERMISSION_ERROR,//17
        FAILED_NO_SYSTEM_PERMISSION,//18
        FAILED_NO_NETWORK//19
    }

    public ReturnCode getError() {
        return mReturnCode;
    }

    /**
     * No check ties the code to the exception, so a SUCCESS result may still carry one.
     */
    public void setError(ReturnCode err) {
    	mReturnCode = err;
    }

    public Object getExtraInfo() {
    	return mExtraInfo;
    }

    public void setExtraInfo(Object info) {
    	mExtraInfo = info;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception e){
        mException = e;
    }
}
