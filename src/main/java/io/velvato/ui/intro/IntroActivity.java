/*
 * Launch screen that shows the installed version and, when a network is active, runs a chain of
 * server requests: a version check, an optional update dialog, a login with stored credentials,
 * then a server-list download, ending on the main screen. Each step starts the next from its
 * response callback: checkVersion, onCheckVersion, checkLogin, checkUser, getServerList, goToHome.
 * Results are kept in static fields of Utils, and the AppData keys IS_UPDATE and APP_VERSION carry
 * an update prompt the user dismissed over to later launches. A request whose reply fails to parse
 * is repeated while getServerUrl() returns true; a rejection, a missing login or an offline device
 * leads to the login screen.
 */
package io.velvato.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.bravirel.android.R;

import io.velvato.dialog.SimpleAlertDialog;
import io.velvato.model.Server;
import io.velvato.network.HttpCall;
import io.velvato.network.HttpRequest;
import io.velvato.ui.BaseActivity;
import io.velvato.ui.login.LoginActivity;
import io.velvato.ui.main.MainActivity;
import io.velvato.utils.AppData;
import io.velvato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends BaseActivity {

    /**
     * Built with no looper argument, so it posts to the thread that creates the activity, and the
     * delayed goToLogin runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Assigned only by the web-download button of the update dialog.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof LoginActivity) return; // the login screen reuses checkUser, not the launch

        TextView txtversion = findViewById(R.id.txtversion);

        txtversion.setText("UTO v" + AppData.getVersionName(this));

        // With no network both the version check and the stored login are skipped.
        if (isNetworkOnline()) {
            checkVersion();
        } else {
            goToLogin();
        }
    }

    @Override
    protected Context getContext() {
        return IntroActivity.this;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_intro;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and a network still
     * connecting counts as online here.
     */
    private boolean isNetworkOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * finish() removes this screen from the back stack, so Back from the main screen does not
     * return here; the slide animation applies to this switch.
     */
    private void goToHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    /**
     * Protected rather than private, so a subclass such as LoginActivity can call it.
     */
    protected void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    /**
     * An empty stored username means no saved login, so the login screen opens after a 500 ms
     * delay; otherwise the stored password is tried against the server.
     */
    private void checkLogin() {
        String user_name = Utils.getStringByKey(getApplicationContext(), "username");
        if (!user_name.equals("")) {
            String user_password = Utils.getStringByKey(getApplicationContext(), "password");
            checkUser(user_name, user_password);
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    goToLogin();
                }
            }, 500);
        }
    }

    /**
     * Sends the platform name and the installed version name; the reply decides whether the update
     * dialog appears.
     */
    private void checkVersion() {

        final String currentVersion = AppData.getVersionName(IntroActivity.this);

        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(1);
        httpCall.setUrl(Utils.BASE_URL + Utils.URL_CHECK_VERSION);
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "Android");
        params.put("version", currentVersion);
        httpCall.setParams(params);
        new HttpRequest() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // A success status means the server has an update to offer, and its version is
                    // read from data.version.
                    if ((int) jsonObj.get("status") == Utils.RESULT_SUCCESS) {
                        // Set whenever the server offers an update, even if the prompt is later
                        // skipped for a dismissed version.
                        Utils.IS_UPDATE = true;
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        String newVersion = dataObj.getString("version");

                        // Skip the prompt if the user already dismissed it for this version
                        if (AppData.getData(mContext, "IS_UPDATE") != null) {
                            // Only the version the user dismissed is suppressed; for example, a
                            // stored APP_VERSION of 2.1 with a server reply of 2.1 skips the
                            // prompt, while a reply of 2.2 shows it again.
                            if (AppData.getData(mContext, "APP_VERSION").equals(newVersion)) {
                                onCheckVersion(false, currentVersion);
                            } else {
                                onCheckVersion(true, newVersion);
                            }
                        } else {
                            onCheckVersion(true, newVersion);
                        }
                    } else {
                        // Any other status goes on to the login check with no dialog.
                        onCheckVersion(false, currentVersion);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed response: retry on the next server, or go on to the login screen
                    // once each server has been tried
                    if (getServerUrl()) {
                        checkVersion();
                    } else {
                        goToLogin();
                    }
                }
            }
        }.execute(httpCall);
    }

    /**
     * Any status other than RESULT_FAILED is accepted as a successful login, and the user fields
     * of data are copied into Utils.
     */
    protected void checkUser(final String user_name, final String user_password) {
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(1);
        httpCall.setUrl(Utils.BASE_URL + Utils.URL_LOGIN);
        HashMap<String, String> params = new HashMap<>();
        params.put("name", user_name);
        params.put("pwd", user_password);
        httpCall.setParams(params);
        new HttpRequest() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // Stored before the failure test, so the rejected status is also kept in
                    // Utils.
                    Utils.userStatus = (int) jsonObj.get("status");

                    if (Utils.userStatus != Utils.RESULT_FAILED) {
                        JSONObject userInfoObj = jsonObj.getJSONObject("data");
                        Utils.userID = userInfoObj.getInt("id");
                        Utils.userDataAmount = userInfoObj.getInt("flow");
                        Utils.userLevel = userInfoObj.getInt("hyid");
                        Utils.userExpireDate = userInfoObj.getString("lastdate");
                        Utils.userGroup = userInfoObj.getString("groups");
                        Utils.userForceStop = userInfoObj.getInt("forcestop");
                        int outdate = userInfoObj.getInt("outdate");
                        int toutdate = userInfoObj.getInt("toutdate");
                        int indate = userInfoObj.getInt("indate");
                        int tindate = userInfoObj.getInt("tindate");
                        // Used data is the sum of four counters; for example, 100 + 20 + 300 + 80
                        // gives 500.
                        Utils.userUsedDataAmount = outdate + toutdate + indate + tindate;

                        // optJSONObject returns null when notice is absent or not an object, so in
                        // that case the notice fields keep whatever values they already had.
                        if (userInfoObj.optJSONObject("notice") != null) {
                            JSONObject noticeobj = userInfoObj.getJSONObject("notice");
                            Utils.noticeContentEn = noticeobj.getString("content_en");
                            Utils.noticeContentKr = noticeobj.getString("content_kr");
                            Utils.noticeUrl = noticeobj.getString("url");
                            Utils.noticeID = noticeobj.getInt("id");
                        }

                        // Set only once every required user field has been read; a missing field
                        // throws before this point and goes to the retry path.
                        Utils.userName = user_name;
                        Utils.userPassword = user_password;

                        // The main screen is opened only after the server list loads, not here.
                        getServerList(user_name, user_password);
                    } else {
                        goToLogin();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The same request is repeated with the same credentials while getServerUrl()
                    // returns true.
                    if (getServerUrl()) {
                        checkUser(user_name, user_password);
                    } else {
                        goToLogin();
                    }
                }
            }
        }.execute(httpCall);
    }

    /**
     * Posts the credentials and fills Utils.ServerList from the reply; the main screen opens only
     * on a success status.
     */
    protected void getServerList(final String user_name, final String user_password) {
        // The list is rebuilt on every call, so a retry from the catch block does not duplicate
        // entries.
        Utils.ServerList = new ArrayList<>();
        // Index 0 always holds the automatic-choice entry with id 0 and its last flag true;
        // entries from the server are added with false.
        Utils.ServerList.add(new Server(0, getString(R.string.text_auto_server), "", "krkr", "", "", true));

        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(1);
        httpCall.setUrl(Utils.BASE_URL + Utils.URL_GET_SERVER);
        HashMap<String, String> params = new HashMap<>();
        params.put("username", user_name);
        params.put("password", user_password);
        httpCall.setParams(params);
        new HttpRequest() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    if ((int) jsonObj.get("status") == Utils.RESULT_SUCCESS) {

                        JSONArray dataArray = jsonObj.getJSONArray("data");

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject serverObject = dataArray.getJSONObject(i);
                            int id = serverObject.getInt("id");
                            String serverName = serverObject.getString("ipname");
                            String countryCode = serverObject.getString("country");
                            String ip = serverObject.getString("ip");
                            String config = serverObject.getString("config");
                            String protocol = serverObject.getString("protocol");

                            // Both spellings of the IKEv2 name are accepted, and for these entries
                            // the ip fills the slot where OpenVPN entries pass their config.
                            if (protocol.equals("IKEV2")||protocol.equals("IKEv2")) {

                                Utils.ServerList.add(new Server(id, serverName, ip, countryCode, ip, protocol, false));
                            }
                            // Entries with any other protocol are left out of the list.
                            if (protocol.equals("OpenVPN")) {
                                Utils.ServerList.add(new Server(id, serverName, ip, countryCode, config, protocol, false));
                            }
                        }
                        // Reached even for an empty data array, leaving only the automatic entry.
                        goToHome();
                    } else {
                        goToLogin();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The retry clears and rebuilds the list at its start.
                    if (getServerUrl()) {
                        getServerList(user_name, user_password);
                    } else {
                        goToLogin();
                    }
                }
            }
        }.execute(httpCall);
    }

    /**
     * With isUpdate false the flow goes straight to checkLogin; otherwise a dialog offers the
     * store, the web download or continuing, and only the last path goes on to the login check.
     */
    public void onCheckVersion(boolean isUpdate, String newVersion) {
        if (isUpdate) {
            final SimpleAlertDialog simpleAlertDialog = new SimpleAlertDialog(mContext);
            simpleAlertDialog
                    .setTitle(getString(R.string.text_alert))
                    .setMessage(getString(R.string.text_update_alert))
                    .setAlertType(SimpleAlertDialog.AlertType.ERROR)
                    .setCancelButton(true)
                    .setCancelButton2(true)
                    .setConfirmButton(true)
                    .setConfirmText(getString(R.string.text_playstore))
                    .setCancleText(getString(R.string.text_web))
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.URL_GOOGLE_STORE)));
                            // Opening the store ends this activity, so the login check never runs
                            // on this path.
                            finish();
                        }
                    })
                    .setCancelOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.BASE_URL + Utils.URL_DOWNLOAD));
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setCancel2OnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            simpleAlertDialog.dismiss();
                            // Recording the dismissed version makes the next launch skip the
                            // prompt while the server still offers that version.
                            setIsUpdate(newVersion);
                            checkLogin();
                        }
                    })
                    .show();
        } else {
            checkLogin();
        }

    }

    /**
     * Only the presence of IS_UPDATE is tested, so the value NO just marks that a dismissal
     * happened.
     */
    public void setIsUpdate(String newVersion) {
        AppData.setData(mContext, "IS_UPDATE", "NO");
        AppData.setData(mContext, "APP_VERSION", newVersion);
    }
}
