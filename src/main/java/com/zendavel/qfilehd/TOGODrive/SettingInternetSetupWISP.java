/*
 * Lists the wireless networks the device reports through Device.getAllWISP and lets the user join,
 * rejoin or forget one of them on the device. Loading runs on a worker thread and posts back
 * through the shared Handler to refill the list and dismiss the shared progress dialog. A tap
 * branches on the row's map: a connected network shows live LAN and WAN details, a saved network
 * offers connect or forget, and a new network goes through an optional password prompt before the
 * confirm dialog. Joining and forgetting first check on a worker thread whether the device
 * answers, then send the request, wait 15000 ms and send the user to QFileLogin. The fields
 * selectedItem, securityMode and key carry the user's choice from the tap through the dialogs, so
 * they must be set before submitWispSetting runs.
 */
package com.zendavel.qfilehd.TOGODrive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.adapter.BridgeAdapter;
import com.zendavel.qfilehd.TOGODrive.elements.CustomAlertDialogBuilder;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.CommonActionBarActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

public class SettingInternetSetupWISP extends CommonActionBarActivity
{
    /**
     * Shows the network rows; loadList gives it a new adapter after every load.
     */
    ListView lv;
    /**
     * Replaced by loadList on each load, so the instance built during setup only ever wraps the
     * first, empty list.
     */
    BridgeAdapter adapter;
    Button btnConnect;
    /**
     * One progress dialog shared by the search and by the set and forget requests; txtText is its
     * message view and gets new text before each show.
     */
    Dialog myProgress;
    TextView txtText = null;
    /**
     * Rebuilt on every tap of a secured new network, so edtKey always belongs to the dialog now on
     * screen.
     */
    CustomAlertDialogBuilder passwordDialog;
    /**
     * Confirm dialog built once; its OK calls submitWispSetting, which reads selectedItem,
     * securityMode and key as they are at that moment.
     */
    CustomAlertDialogBuilder alertDialog;
    EditText edtKey;
    /**
     * Raw mode string from the tapped row, such as "NONE", "WEP" or "WPA2PSK/AES"; the part after
     * "/" becomes encryptMethod.
     */
    String securityMode;
    String encryptMethod;
    /**
     * Map of the row last tapped; its keys wisp_security_mode, wisp_status, wisp_ssid and
     * wisp_bssid are read here, and the whole map is passed to Device.setWISPNew.
     */
    HashMap<String, Object> selectedItem;
    Intent inte;
    Base64 base64;
    /**
     * Base64 text of the typed password, or "" when a saved network is reconnected from its
     * dialog.
     */
    String key;
    /**
     * Mode name sent to the device: "disabled", "wep", "psk" or "psk2", chosen from securityMode.
     */
    String secMode;
    /**
     * Holds the phone's current SSID, read just before a set or forget request is sent.
     */
    String deviceSSID = "";
    /**
     * Text put on btnConnect after each load.
     */
    String status = "";

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; every
     * worker thread hands its results back through it, and onDestroy clears it.
     */
    Handler handle = new Handler();
    /**
     * Replaced as a whole by each load rather than changed in place; a tap position indexes the
     * list that is current at that moment.
     */
    ArrayList<HashMap<String, Object>> wispList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected boolean initControl()
    {
        super.initControl();
        return true;
    }

    /**
     * Wires the back button, list, dialogs, refresh button and action bar, then starts the first
     * load.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        ((Button) findViewById(R.id.btBackInternetSetupWisp)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Encoder used to turn the typed password into the Base64 text kept in key.
        base64 = new Base64();

        lv = (ListView) findViewById(R.id.lvWireless);
        // A cache color hint of 0 is transparent, so the list keeps its background while it
        // scrolls.
        lv.setCacheColorHint(0);
        lv.setClickable(true);
        lv.setDividerHeight(1);

        myProgress = new Dialog(this);
        myProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myProgress.setContentView(R.layout.dialog_progress);
        txtText = (TextView) myProgress.findViewById(R.id.txtdialogdelete);
        // Back can close the progress dialog, which is why getInternetConnectInfo checks isShowing
        // before dismissing it.
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(false);

        // The same confirm dialog serves open networks directly and secured ones once their
        // password passes validation.
        alertDialog = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
        alertDialog.setMessage(com.zendavel.media.R.string.reestablish_wireless_lan_message_internet_connection);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                submitWispSetting();

            }
        });

        // Cancel only closes the dialog; nothing is sent.
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();

            }
        });

        // Starts empty; the list fills when getInternetConnectInfo's posted runnable calls
        // loadList.
        adapter = new BridgeAdapter(SettingInternetSetupWISP.this, wispList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {

                selectedItem = wispList.get(position);
                securityMode = selectedItem.get("wisp_security_mode").toString();

                // A row with a wisp_status entry is one the device already knows. Its value is
                // compared without case against the localized "connected" string: on a match the
                // live address dialog opens, and any other value opens the saved network dialog. A
                // row without the entry is a new network.
                if (selectedItem.containsKey("wisp_status"))
                {
                    if (selectedItem.get("wisp_status").toString().toLowerCase().equalsIgnoreCase(getString(com.zendavel.media.R.string.connected)))
                    {
                        showNetworkInformationDialog();
                    } else
                    {
                        showSavedNetworkInformationDialog();
                    }
                } else
                {
                    // Only the exact string "NONE" skips the password prompt and goes straight to
                    // the confirm dialog.
                    if (securityMode.equals("NONE"))
                    {
                        alertDialog.show();
                    } else
                    {
                        passwordDialog = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
                        edtKey = new EditText(SettingInternetSetupWISP.this);
                        // Password input type plus PasswordTransformationMethod mask the typed
                        // characters; the filter limits which characters the field accepts.
                        edtKey.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        edtKey.setTransformationMethod(new PasswordTransformationMethod());
                        edtKey.setFilters(new InputFilter[] { Utilities.alphabetFilter });
                        passwordDialog.setView(edtKey);
                        passwordDialog.setTitle(getResources().getString(com.zendavel.media.R.string.enter_password));
                        passwordDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String wisp_key = edtKey.getText().toString();
                                String message = "";
                                // "wep" is matched without case here; every other secured mode is
                                // validated as a WPA pre-shared key. Both validators return ""
                                // when the key is valid and a message to show otherwise.
                                if (securityMode.equalsIgnoreCase("wep"))
                                {
                                    message = Utilities.valid_wl_sec_wep_key(wisp_key, getApplicationContext());
                                } else
                                {
                                    message = Utilities.valid_wl_sec_wpa_psk_key(wisp_key, getApplicationContext());
                                }
                                // The Base64 of the password's bytes in the platform default
                                // charset is what submitWispSetting sends for WEP and PSK modes.
                                key = new String(base64.encode(edtKey.getText().toString().getBytes()));

                                // An empty message means the key passed: the password dialog
                                // closes and the confirm dialog opens. Otherwise only a toast with
                                // the message is shown.
                                if (message.equals(""))
                                {

                                    dialog.cancel();
                                    alertDialog.show();

                                } else
                                {
                                    Toast.makeText(SettingInternetSetupWISP.this, message, Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        // Negative Button
                        passwordDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.cancel();
                            }
                        });

                        passwordDialog.show();
                    }
                }

            }
        });
        // This button is only relabelled with status after each load.
        btnConnect = (Button) findViewById(R.id.btConnectWISP);

        // First load, started as soon as the controls are wired.
        getInternetConnectInfo();


        // The refresh button and the action_refresh menu item both run the same load.
        findViewById(R.id.refreshButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                getInternetConnectInfo();
            }
        });
        
        // mActionBar can be null, so the title and up navigation are only set when it exists.
        if (mActionBar != null)
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(com.zendavel.media.R.string.wireless_internet);
        }
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies action_refresh, which onOptionsItemSelected turns into a reload.
        getMenuInflater().inflate(R.menu.qgenie_wisp_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            // Refresh
            getInternetConnectInfo();
        }

        // super still runs after a refresh, so the base class can handle other items such as home.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the searching progress, fetches the network list on a worker thread, and posts back to
     * the main thread to show it. Each call starts a new thread, so repeated refreshes can
     * overlap.
     */
    private void getInternetConnectInfo()
    {
        txtText.setText(getResources().getString(com.zendavel.media.R.string.searching) + "...");
        myProgress.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The device request stays off the main thread; the field is written here and read
                // by the posted runnable on the main thread.
                wispList = Device.getAllWISP();
                handle.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnConnect.setText(status);
                        loadList(lv, wispList);
                        // The user may already have closed the dialog with back, so it is
                        // dismissed only while it is still showing.
                        if (myProgress != null && myProgress.isShowing())
                        {
                            myProgress.dismiss();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Wraps the given list in a new adapter rather than notifying the old one, then makes the list
     * visible.
     */
    private void loadList(ListView lv, ArrayList<HashMap<String, Object>> list)
    {
        adapter = new BridgeAdapter(SettingInternetSetupWISP.this, list);
        lv.setAdapter(adapter);
        lv.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the addresses of the connected network and offers to forget it. The LAN and WAN
     * requests run on a worker thread; the dialog is built in the runnable posted to the main thread.
     */
    private void showNetworkInformationDialog()
    {   
        // Read on the main thread before the worker starts, so a later tap that changes
        // selectedItem does not change which network this dialog shows or forgets.
        final String ssid = selectedItem.get("wisp_ssid").toString();
        final String bssid = selectedItem.get("wisp_bssid").toString();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
        // Keep asking the device until it answers
        HashMap<String, Object> lanInfo = Device.getLANInfoWithTimeout(10000);
        while (lanInfo == null)
        {
            lanInfo = Device.getLANInfoWithTimeout(10000);
        }
        HashMap<String, Object> wanInfo = Device.getWANInfoWithTimeout(10000);
        while (wanInfo == null)
        {
            wanInfo = Device.getWANInfoWithTimeout(10000);
        }
        // lan_netmask must hold an integer, which convertCIDRToNetmask turns into netmask text; a
        // non-numeric value makes Integer.valueOf throw NumberFormatException on this worker
        // thread.
        final String lanAddress = lanInfo.get("lan_address").toString();
        final String lanNetmask = Utilities.convertCIDRToNetmask(Integer.valueOf(lanInfo.get("lan_netmask").toString()));
        final String wanAddress = wanInfo.get("wan_ip").toString();
        final String wanDNS = wanInfo.get("wan_dns").toString();
        handle.post(new Runnable()
        {
            @Override
            public void run()
            {
        // The dialog is built inside the posted runnable because views and dialogs must be created
        // on the main thread.
        final CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
        dialog.setTitle(ssid);

        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        final View mainview = factory.inflate(R.layout.dialog_network_info, null);

        ((TextView)mainview.findViewById(R.id.txt_lan_address)).setText(lanAddress);
        ((TextView)mainview.findViewById(R.id.txt_lan_mask)).setText(lanNetmask);
        ((TextView)mainview.findViewById(R.id.txt_wan_address)).setText(wanAddress);
        ((TextView)mainview.findViewById(R.id.txt_wan_dns)).setText(wanDNS);

        dialog.setView(mainview);

        // OK takes the negative slot so that Forget can take the positive one.
        dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        // Positive Button
        dialog.setPositiveButton(com.zendavel.media.R.string.forget, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();

                // Forgetting the connected network first warns that the wireless connection must
                // be re-established, then calls forgetNetwork.
                final CustomAlertDialogBuilder dialogSetNewWISP = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
                dialogSetNewWISP.setMessage(com.zendavel.media.R.string.reestablish_wireless_lan_message_internet_connection);
                dialogSetNewWISP.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        forgetNetwork(ssid, bssid);
                    }
                });
                dialogSetNewWISP.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();

                    }
                });

                dialogSetNewWISP.show();

            }
        });

        dialog.show();
            }
        });
            }
        }).start();
    }

    /**
     * Opens the same layout as the connected-network dialog but fills in no addresses; it offers
     * OK, Connect and Forget.
     */
    private void showSavedNetworkInformationDialog()
    {
        final String ssid = selectedItem.get("wisp_ssid").toString();
        final String bssid = selectedItem.get("wisp_bssid").toString();

        final CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(this);
        dialog.setTitle(ssid);

        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        final View mainview = factory.inflate(R.layout.dialog_network_info, null);
        dialog.setView(mainview);

        dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        // Neutral Button
        dialog.setNeutralButton(com.zendavel.media.R.string.connect, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                final CustomAlertDialogBuilder dialogSetNewWISP = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
                dialogSetNewWISP.setMessage(com.zendavel.media.R.string.reestablish_wireless_lan_message_internet_connection);
                dialogSetNewWISP.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        dialog.cancel();
                        // Clearing key means a reconnect sends an empty key, while the mode still
                        // comes from the securityMode set by the tap.
                        key = "";
                        submitWispSetting();
                    }
                });
                dialogSetNewWISP.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();

                    }
                });

                dialogSetNewWISP.show();
            }
        });

        // Positive Button
        dialog.setPositiveButton(com.zendavel.media.R.string.forget, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();

                final CustomAlertDialogBuilder dialogForgetWisp = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
                // The forget_wifi_network string is formatted with the network's SSID as its
                // argument.
                dialogForgetWisp.setMessage(String.format(getResources().getString(com.zendavel.media.R.string.forget_wifi_network), ssid));

                dialogForgetWisp.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        forgetNetwork(ssid, bssid);
                    }
                });
                dialogForgetWisp.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();

                    }
                });

                dialogForgetWisp.show();

            }
        });

        dialog.show();
    }

    /**
     * Removes the given network from the device. A 10000 ms reachability check runs first; if it
     * passes, a second worker sends the forget request and a delayed dialog leads to login, and if
     * it fails a cannot_communicate dialog closes the screen.
     */
    private void forgetNetwork(final String ssid, final String bssid)
    {
        // The reachability check runs on a worker thread; the rest runs on the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
        final boolean reachable = Device.isTOGOBoxWithTimeout(10000);
        handle.post(new Runnable()
        {
            @Override
            public void run()
            {
        if (reachable)
        {
            deviceSSID = Utilities.getCurrentSsid(SettingInternetSetupWISP.this);
            // The shared progress dialog is reused with a "setting, please wait" text while the
            // request runs.
            txtText.setText("  " + getString(com.zendavel.media.R.string.setting) + "...\n" + getString(com.zendavel.media.R.string.please_wait) + "...");
            myProgress.show();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Device.fogetWISP(ssid, bssid);
                    final String message = getString(com.zendavel.media.R.string.done_wifi_setup);
                    // The progress stays up for 15000 ms after the call returns before the done
                    // dialog appears; onDestroy removes this pending post if the activity ends
                    // first.
                    handle.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            myProgress.cancel();
                            final CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
                            dialog.setMessage(message);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    dialogInterface.cancel();
                                    // The screen closes and QFileLogin is started with CLEAR_TOP
                                    // and NEW_TASK, so the user is taken back to log in.
                                    finish();

                                    Intent i = new Intent();
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.setClass(SettingInternetSetupWISP.this, QFileLogin.class);
                                    startActivity(i);
                                }
                            });
                            dialog.show();
                        }
                    }, 15000);

                }
            }).start();
        } else
        {
            // The device did not answer: the dialog cannot be dismissed with back, and its OK
            // closes the screen without sending anything.
            CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
            dialog.setMessage(com.zendavel.media.R.string.cannot_communicate);
            dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog1, int which)
                {
                    dialog1.cancel();
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
            }
        });
            }
        }).start();
    }

    /**
     * Sends the selected network and its security settings to the device, then sends the user back
     * to login after a delay. It returns true at once; whether the device can be reached within the
     * 10000 timeout is checked on a worker thread.
     */
    private boolean submitWispSetting()
    {
        // The reachability check runs on a worker thread; the rest runs on the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
        final boolean reachable = Device.isTOGOBoxWithTimeout(10000);
        handle.post(new Runnable()
        {
            @Override
            public void run()
            {
        if (reachable)
        {
            deviceSSID = Utilities.getCurrentSsid(SettingInternetSetupWISP.this);
            txtText.setText("  " + getString(com.zendavel.media.R.string.setting) + "...\n" + getString(com.zendavel.media.R.string.please_wait) + "...");
            myProgress.show();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Maps securityMode to the device's terms. "NONE" sends "disabled" with an
                    // empty key and method; "WEP" sends "wep" with key. These matches are exact
                    // and case-sensitive.
                    if (securityMode.equals("NONE"))
                    {
                        secMode = "disabled";
                        Device.setWISPNew(selectedItem, secMode, "", "");
                    } else if (securityMode.equals("WEP"))
                    {
                        secMode = "wep";
                        Device.setWISPNew(selectedItem, secMode, key, "");
                    } else if (securityMode.equals("WPAPSK/TKIP") || securityMode.equals("WPAPSK/AES") || securityMode.equals("WPAPSK/TKIPAES"))
                    {
                        secMode = "psk";
                        encryptMethod = securityMode.substring(securityMode.indexOf("/") + 1).toLowerCase();
                        if (encryptMethod.equals("tkipaes"))
                        {
                            encryptMethod = "mixed";
                        }
                        Device.setWISPNew(selectedItem, secMode, key, encryptMethod);
                    } else if (securityMode.equals("WPA2PSK/TKIP") || securityMode.equals("WPA2PSK/AES") || securityMode.equals("WPA2PSK/TKIPAES"))
                    {
                        secMode = "psk2";
                        encryptMethod = securityMode.substring(securityMode.indexOf("/") + 1).toLowerCase();
                        if (encryptMethod.equals("tkipaes"))
                        {
                            encryptMethod = "mixed";
                        }
                        Device.setWISPNew(selectedItem, secMode, key, encryptMethod);
                    } else
                    {
                        // Any other string is sent as psk2. Its method is kept only if it is aes
                        // or tkip, otherwise it is mixed. A mode with no "/" such as "WPA2" gives
                        // indexOf -1, so substring(0) yields "wpa2", which becomes mixed.
                        secMode = "psk2";
                        encryptMethod = securityMode.substring(securityMode.indexOf("/") + 1).toLowerCase();
                        if (!encryptMethod.equals("aes") && !encryptMethod.equals("tkip"))
                        {
                            encryptMethod = "mixed";
                        }
                        Device.setWISPNew(selectedItem, secMode, key, encryptMethod);
                    }
                    final String message = getString(com.zendavel.media.R.string.done_wifi_setup);
                    // As in forgetNetwork, the done dialog appears 15000 ms after the request
                    // returns, and onDestroy removes the post if the activity ends first.
                    handle.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            myProgress.cancel();
                            final CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
                            dialog.setMessage(message);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    dialogInterface.cancel();
                                    // RESULT_OK is set before finish so the starting screen learns
                                    // that a network was set; the forget path sets no result.
                                    setResult(RESULT_OK);
                                    finish();

                                    Intent i = new Intent();
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.setClass(SettingInternetSetupWISP.this, QFileLogin.class);
                                    startActivity(i);
                                }
                            });
                            dialog.show();
                        }
                    }, 15000);

                }
            }).start();

        } else
        {
            CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(SettingInternetSetupWISP.this);
            dialog.setMessage(com.zendavel.media.R.string.cannot_communicate);
            dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog1, int which)
                {
                    dialog1.cancel();
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
            // This returns only from the posted runnable; submitWispSetting itself has already
            // returned true.
            return;
        }
            }
        });
            }
        }).start();
        // return true and wait for the device check and the ok button
        return true;
    }
    
    @Override
    protected void onDestroy()
    {
        // Drops pending posts, including the 15000 ms done dialogs, so they do not run against a
        // destroyed activity's dialogs.
        handle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getIdMainContentLayout()
    {
        // Layout that holds the list, back, connect and refresh buttons looked up in
        // initMainFrameControl.
        return R.layout.activity_internet_setup_wisp;
    }
}
