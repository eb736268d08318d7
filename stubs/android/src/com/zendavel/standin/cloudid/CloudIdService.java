package com.zendavel.standin.cloudid;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the cloud ID (QID) sign-in service that the app's cloud account screens talk to
 * through VlinkController1_1. The real service is a cloud server that can't be had here.
 *
 * It answers only from the accounts it is given with addAccount: a sign-in with an email and
 * password of such an account gets fresh random tokens, every other sign-in is refused (null).
 * Tokens are known only until signOut or clearAccounts. Nothing leaves the process.
 */
public final class CloudIdService {

    /** One cloud ID account, as it is given to the stand-in. */
    public static final class Account {
        public String qid = "";
        public String email = "";
        public String password = "";
        public String displayName = "";
        public String lastName = "";
        public String phone = "";
        public String contactId = "";
        public final List<Device> devices = new ArrayList<Device>();
    }

    /** A storage server registered to an account. */
    public static final class Device {
        public String deviceId = "";
        public String name = "";
        public String host = "";
        public int port = 8080;
        public boolean ssl = false;
        public String mac = "";
    }

    /** The tokens a sign-in gives. */
    public static final class Tokens {
        public final String qid;
        public final String accessToken;
        public final String refreshToken;

        Tokens(String qid, String accessToken, String refreshToken) {
            this.qid = qid;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }
    }

    private static final Map<String, Account> sAccountsByEmail = new HashMap<String, Account>();
    private static final Map<String, Account> sAccountsByToken = new HashMap<String, Account>();
    private static final SecureRandom sRandom = new SecureRandom();

    private CloudIdService() {
    }

    public static synchronized void addAccount(Account account) {
        if (account.qid == null || account.qid.isEmpty()) {
            account.qid = account.email;
        }
        sAccountsByEmail.put(account.email.toLowerCase(), account);
    }

    public static synchronized void clearAccounts() {
        sAccountsByEmail.clear();
        sAccountsByToken.clear();
    }

    /** Returns new tokens for a given account whose password matches, otherwise null. */
    public static synchronized Tokens signIn(String email, String password) {
        if (email == null || password == null) {
            return null;
        }
        Account account = sAccountsByEmail.get(email.trim().toLowerCase());
        if (account == null || !account.password.equals(password)) {
            return null;
        }
        String accessToken = newToken();
        sAccountsByToken.put(accessToken, account);
        return new Tokens(account.qid, accessToken, newToken());
    }

    /** The account that the access token was given to, if the token is valid for that qid. */
    public static synchronized Account getMe(String qid, String accessToken) {
        Account account = (accessToken != null) ? sAccountsByToken.get(accessToken) : null;
        if (account == null || (qid != null && !qid.isEmpty() && !account.qid.equalsIgnoreCase(qid))) {
            return null;
        }
        return account;
    }

    /** The devices of the token's account, or null for an unknown token. */
    public static synchronized List<Device> getDevices(String accessToken) {
        Account account = (accessToken != null) ? sAccountsByToken.get(accessToken) : null;
        return (account != null) ? new ArrayList<Device>(account.devices) : null;
    }

    /** Forgets every token given to the qid; false when the qid has none. */
    public static synchronized boolean signOut(String qid) {
        boolean removed = false;
        for (Object token : sAccountsByToken.keySet().toArray()) {
            if (sAccountsByToken.get(token).qid.equalsIgnoreCase(qid)) {
                sAccountsByToken.remove(token);
                removed = true;
            }
        }
        return removed;
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        sRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
