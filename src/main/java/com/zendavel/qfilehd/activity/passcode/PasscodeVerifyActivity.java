/*
 * Activity that takes all of its passcode-entry behaviour from the inherited base.
 */
package com.zendavel.qfilehd.activity.passcode;

import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeInputActivity;

public class PasscodeVerifyActivity extends QBW_PasscodeInputActivity
{

}
