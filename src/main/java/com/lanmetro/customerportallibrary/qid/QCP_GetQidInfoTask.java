/*
 * Checks a QID sign-in in the background and then sends the user on. A waiting dialog is shown
 * first, the worker thread fetches the account details with the given access and refresh tokens
 * and saves them together with the tokens, and the result step on the UI thread opens the support
 * screen on success. Any failure, including an empty access token, shows an expired sign-in dialog
 * instead; its buttons either open the QID sign-in page or clear the saved QID data and restart
 * the portal. The optional previous-page intent and portal must be set before the result step
 * runs, because both are read there and in the dialog.
 */
package com.lanmetro.customerportallibrary.qid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.customerportallibrary.support.QCP_SupportActivity;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.customerportallibrary.util.QCP_DialogManager;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

/**
 * Takes no input or progress values; the Boolean result is false for a null or empty access token,
 * a failed fetch or any exception.
 */
public class QCP_GetQidInfoTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String mAccessToken;
    private String mRefreshToken;
    private String mQid;
    private Dialog mWaitingDialog;
    /**
     * Created only in doInBackground when a token is present; onPostExecute reads the fetched
     * contact id from it, so it stays null when the fetch was skipped.
     */
    private VlinkController1_1 mVlinkController;
    /**
     * Optional intent whose extras and other data are copied into the intent that opens the next
     * screen; when it is null an empty intent is used instead.
     */
    private Intent mLastPageIntent;
    private QCP_CustomerPortal mCustomerPortal;

    public QCP_GetQidInfoTask(@NonNull Context context , String qid , String token , String refreshToken) {
        mContext = context;
        mQid = qid;
        mAccessToken = token;
        mRefreshToken = refreshToken;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        boolean isCancelable = false;
        boolean isCanceledOnTouchOutside = true;
        String message = "";
        DialogInterface.OnCancelListener cancelListener = null;
        // The returned dialog is kept so that onPostExecute can dismiss it whatever the result.
        mWaitingDialog = QCP_DialogManager.showTransparentDialog(mContext,isCancelable , isCanceledOnTouchOutside , message , cancelListener);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bOK = false;
        try
        {
            // With a null or empty access token no fetch is made and bOK stays false, which leads
            // to the expired sign-in dialog.
            if(mAccessToken != null && !mAccessToken.isEmpty())
            {
                mVlinkController = new VlinkController1_1(mContext);
                bOK = mVlinkController.fetchQidMeInfo(mQid , mAccessToken  , mRefreshToken);
                if(!bOK)
                {
                    //fetching QID info failed, treated as expired token.
                    return false;
                }
                // User details are saved before the tokens, and both only after a successful
                // fetch, so a failed check leaves the values stored earlier untouched.
                QCP_QIDInfoStroageUtil.setQCPQIDUserInfo(mContext , mQid , mVlinkController.getQIDEmail() , mVlinkController.getQIDPhone() , mVlinkController.getQIDDisplayName() , mVlinkController.getQIDLastName());
                QCP_QIDInfoStroageUtil.setQCPQIDTokenInfo(mContext , mAccessToken , mRefreshToken);
            }
        }
        catch (Exception e)
        {
            // Any exception from the fetch or the saves is reported as failure, so the user sees
            // the expired sign-in dialog.
            e.printStackTrace();
            bOK = false;
        }
        return bOK;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        // Dismissed before either outcome so the waiting dialog does not remain over the next
        // screen or the expiry dialog.
        if(mWaitingDialog != null)
        {
            mWaitingDialog.dismiss();
        }

        if(isSuccess && mVlinkController != null)
        {
            // Copying the last page intent keeps its extras and flags while setClass points it at
            // the support screen.
            Intent intent = null;
            if(mLastPageIntent == null)
            {
                intent = new Intent();
            }
            else
            {
                intent = new Intent(mLastPageIntent);
            }
            intent.setClass(mContext, QCP_SupportActivity.class);

            String contactId = mVlinkController.getContactId();
            // The key_contact_id extra is added only when the fetch returned a non-empty contact
            // id.
            if(contactId != null && !contactId.isEmpty())
            {
                intent.putExtra("key_contact_id" , contactId);
            }
            mContext.startActivity(intent);

        }
        else
        {
            // Every false result ends here, a skipped fetch included, since a true result already
            // implies the controller was created.
            if(isSuccess == false)
            {
                showTokenExpireDialog(mContext);
            }
        }
    }

    public void setLastPageIntent( Intent intent)
    {
        mLastPageIntent = intent;
    }

    public void setCustomerPortal(QCP_CustomerPortal portal) {
        mCustomerPortal = portal;
    }

    //when access token expired. show this dialog.
    private void showTokenExpireDialog(final Context context) {
        if(context == null)
        {
            return ;
        }
        // The dialog is built inside a Runnable so that it is created and shown on the main thread
        // whatever kind of context was passed.
        Runnable doRun = new Runnable() {
            @Override
            public void run() {
                // When no user id is stored, the nickname comes from the shared cloud utility for
                // this QID; otherwise getNickInfo picks it from the stored QID details.
                String nickName = QCP_QIDInfoStroageUtil.getQCPUserId(context).isEmpty()
                        ? QCL_CloudUtil.getNickInfo(context , mQid)
                        : getNickInfo(context);
                // The nickname fills the placeholder in the qid_expired_message string; an empty
                // nickname still formats.
                String MessageText =  String.format(
                        context.getString(R.string.qid_expired_message),
                        nickName);
                // Use the Builder class for convenient dialog construction
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog dialog = builder.setTitle(R.string.qid_expired)
                        .setMessage(MessageText)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String qidEmail =  "";
                                String userEmail = QCP_QIDInfoStroageUtil.getQCPQidEmail(context);
                                // A stored QID email is preferred; otherwise the shared cloud
                                // utility is asked for the email of mQid, and an empty result
                                // opens the sign-in page without key_email.
                                if(!userEmail.isEmpty())
                                {
                                    qidEmail = QCP_QIDInfoStroageUtil.getQCPQidEmail(mContext);
                                }
                                else
                                {
                                    qidEmail = QCL_CloudUtil.getEmailInfo(context , mQid);
                                }
                                startSignInQidActivity(qidEmail);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining clears the saved QID data through the storage utility
                                // and, when a portal was set, starts it again; without a portal
                                // only the dialog closes.
                                QCP_QIDInfoStroageUtil.clear(mContext);
                                if(mCustomerPortal != null)
                                {
                                    mCustomerPortal.start(mContext);
                                }
                                dialog.dismiss();
                            }
                        }).create();
                // Touching outside does not close the dialog, so the user is expected to choose
                // one of the two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        };

        // An Activity posts through runOnUiThread; any other context posts through a Handler on
        // the application's main looper.
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            activity.runOnUiThread(doRun);
        }
        else
        {
            Context appContext = context.getApplicationContext();
            Handler mainHandler = new Handler(appContext.getMainLooper());
            mainHandler.post(doRun);
        }
    }

    private String getNickInfo(Context context)
    {
        if(context == null)
        {
            return "";
        }

        try
        {

            String displayName = QCP_QIDInfoStroageUtil.getQCPDisplayName(context);
            if(displayName != null && !displayName.isEmpty())
            {
                return displayName;
            }

            String email = QCP_QIDInfoStroageUtil.getQCPQidEmail(context);
            if(email != null && !email.isEmpty())
            {
                return email;
            }

            String phone = QCP_QIDInfoStroageUtil.getQCPPhone(context);
            if(phone != null && !phone.isEmpty())
            {
                return phone;
            }

            if(mQid.contains("@"))
            {
                return mQid;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Opens the QID sign-in page, copying the last page intent so its extras carry over, and adds
     * the email under key_email only when it is non-empty.
     */
    private void startSignInQidActivity(String currentQidEmail) {
        Intent intent = null;
        if(mLastPageIntent == null)
        {
            intent = new Intent();
        }
        else
        {
            intent = new Intent(mLastPageIntent);
        }
        intent.setClass(mContext, QCP_QidLogin.class);
        if(currentQidEmail != null && !currentQidEmail.isEmpty())
        {
            intent.putExtra("key_email" , currentQidEmail);
        }
        mContext.startActivity(intent);
    }
}
