package com.lanmetro.common.library.login;

/**
 * A cloud account (QID) as the sign-in and sign-out calls take it.
 */
public class QCL_CloudInfo {
    private String mEmail = "";
    private String mQid = "";
    private String mAccessToken = "";

    public QCL_CloudInfo(String email, String qid, String accessToken) {
        mEmail = email == null ? "" : email;
        mQid = qid == null ? "" : qid;
        mAccessToken = accessToken == null ? "" : accessToken;
    }

    public String getEmail() { return mEmail; }

    public String getQid() { return mQid; }

    public String getAccessToken() { return mAccessToken; }
}
