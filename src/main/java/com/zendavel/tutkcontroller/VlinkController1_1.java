package com.zendavel.tutkcontroller;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.standin.cloudid.CloudIdService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the cloud ID (QID) service: sign in with an email and password, fetch the signed-in
 * user's info and devices with its tokens, sign out. One object holds one signed-in user.
 */
public class VlinkController1_1 {
    private Context mContext = null;
    private String mQid = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private String mEmail = "";
    private String mPhone = "";
    private String mDisplayName = "";
    private String mLastName = "";
    private String mContactId = "";

    public VlinkController1_1(Context context) {
        mContext = context;
    }

    /** Whether the service's test ("alpha") site is used instead of the production one: never. */
    public static boolean useAlphaSite() {
        return false;
    }

    /** Signs in and fetches the user's info; false when the service refuses the account. */
    public boolean signInQid(String email, String password) {
        CloudIdService.Tokens tokens = CloudIdService.signIn(email, password);
        if (tokens == null) {
            DebugLog.log("QID sign-in refused: " + email);
            return false;
        }
        return fetchQidMeInfo(tokens.qid, tokens.accessToken, tokens.refreshToken);
    }

    /** Fetches the info of the user the tokens belong to; false when the tokens are refused. */
    public boolean fetchQidMeInfo(String qid, String accessToken, String refreshToken) {
        CloudIdService.Account account = CloudIdService.getMe(qid, accessToken);
        if (account == null) {
            DebugLog.log("QID token refused: " + qid);
            return false;
        }
        mQid = account.qid;
        mAccessToken = accessToken;
        mRefreshToken = (refreshToken != null) ? refreshToken : "";
        mEmail = account.email;
        mPhone = account.phone;
        mDisplayName = account.displayName;
        mLastName = account.lastName;
        mContactId = account.contactId;
        return true;
    }

    /**
     * The signed-in user's devices as servers (name, host, port, SSL, MAC, and this QID), or
     * null when the service refuses the token.
     */
    public ArrayList<QCL_Server> getCloudDeviceList() {
        List<CloudIdService.Device> devices = CloudIdService.getDevices(mAccessToken);
        if (devices == null) {
            return null;
        }
        ArrayList<QCL_Server> servers = new ArrayList<QCL_Server>();
        for (CloudIdService.Device device : devices) {
            QCL_Server server = new QCL_Server();
            server.setName(device.name);
            server.setHost(device.host);
            server.setPort(String.valueOf(device.port));
            server.setSSL(device.ssl ? "1" : "0");
            server.setMAC0(device.mac);
            server.setQid(mQid);
            servers.add(server);
        }
        return servers;
    }

    /**
     * Signs the cloud info's QID out. With endSession the service is told to drop its tokens;
     * either way this object forgets them.
     */
    public boolean signOutQid(QCL_CloudInfo cloudInfo, boolean endSession) {
        boolean result = true;
        if (endSession && cloudInfo != null) {
            result = CloudIdService.signOut(cloudInfo.getQid());
        }
        mAccessToken = "";
        mRefreshToken = "";
        return result;
    }

    public String getQid() {
        return mQid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getQIDEmail() {
        return mEmail;
    }

    public String getQIDPhone() {
        return mPhone;
    }

    public String getQIDDisplayName() {
        return mDisplayName;
    }

    public String getQIDLastName() {
        return mLastName;
    }

    public String getContactId() {
        return mContactId;
    }
}
