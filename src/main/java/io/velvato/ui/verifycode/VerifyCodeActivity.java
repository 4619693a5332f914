/*
 * Takes the verification code the user typed and posts it with the stored user name to the
 * check-code endpoint. On success it chains three more steps: register the account using the name,
 * email and password kept in static Utils fields, fetch the server list, then open MainActivity.
 * Each step starts only from the previous step's response callback, so the order is fixed. Results
 * go into static Utils fields that other screens share. When a response cannot be parsed as JSON,
 * getServerUrl() decides whether the same step is sent again or the loading dialog is dismissed.
 */
package io.velvato.ui.verifycode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirel.android.R;

import io.velvato.model.Server;
import io.velvato.network.HttpCall;
import io.velvato.network.HttpRequest;
import io.velvato.ui.BaseActivity;
import io.velvato.ui.login.LoginActivity;
import io.velvato.ui.main.MainActivity;
import io.velvato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeActivity extends BaseActivity {
    /**
     * Set in onCreate before the verify button's listener is attached, so the listener can always
     * read it.
     */
    EditText etCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_code);

        // The login link uses finishAffinity, which closes this activity and any activities below
        // it in the same task, so Back cannot return to the sign-up flow.
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerifyCodeActivity.this, LoginActivity.class);
                startActivity(intent);
                finishAffinity();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        etCode = findViewById(R.id.et_code);

        findViewById(R.id.bt_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString();
                // Only an exactly empty string is rejected here; text made only of spaces is still
                // sent to the server.
                if (code.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_empty_code), Toast.LENGTH_SHORT).show();
                }
                else {
                    tryCheckCode(code);
                }
            }
        });

        // Runs on every onCreate, including when the activity is recreated after a configuration
        // change.
        Toast.makeText(getApplicationContext(), getString(R.string.sent_code), Toast.LENGTH_SHORT).show();
    }

    /**
     * The loading dialog comes from BaseActivity; on the success path it stays visible from the
     * code check into the registration request.
     */
    public void showLoading() {
        loading.show();
    }

    /**
     * Dismisses at once; each branch that ends or pauses the request chain calls it.
     */
    public void scheduleDismiss() {
        loading.dismiss();
    }




    /**
     * Sends the code together with Utils.userName, so the sign-up screen must have filled that
     * field before this activity opens.
     */
    void tryCheckCode(final String code) {
        showLoading();

        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(1);
        httpCall.setUrl(Utils.BASE_URL + Utils.URL_CHECK_CODE);

        HashMap<String, String> params = new HashMap<>();
        params.put("name", Utils.userName);
        params.put("code", code);
        httpCall.setParams(params);

        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared with three Utils constants; a value matching none of
                    // them falls through every branch and takes no action.
                    int status = (int) jsonObject.get("status");
                    if (status == Utils.RESULT_SUCCESS) {
                        // code is correct
                        tryRegister(Utils.userName, Utils.userEmail, Utils.userPassword);
                    }
                    else if (status == Utils.RESULT_FAILED) {
                        // code is not correct
                        Toast.makeText(getApplicationContext(), getString(R.string.error_incorrect_code), Toast.LENGTH_SHORT).show();
                        scheduleDismiss();
                    }
                    else if (status == Utils.RESULT_EXPIRED) {
                        // code is expired
                        Toast.makeText(getApplicationContext(), getString(R.string.error_time_up), Toast.LENGTH_SHORT).show();
                        scheduleDismiss();
                    }
                } catch (JSONException e) {
                    // A parse failure calls getServerUrl(); if it returns true, the whole request
                    // is sent again with the same code. No retry count is kept here, so retries go
                    // on until parsing succeeds or getServerUrl() returns false.
                    e.printStackTrace();
                    if (getServerUrl()) {
                        tryCheckCode(code);
                    } else {
                        scheduleDismiss();
                    }
                }
            }
        }.execute(httpCall);
    }

    /**
     * userEmail is only used to build the request and, after a parse failure, to retry; it is
     * never stored afterwards.
     */
    private void tryRegister(final String userName, final String userEmail, final String userPwd) {

        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(1);
        httpCall.setUrl(Utils.BASE_URL + Utils.URL_REGISTER);

        HashMap<String, String> params = new HashMap<>();
        params.put("name", userName);
        params.put("pwd", userPwd);
        params.put("email", userEmail);
        httpCall.setParams(params);

        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is stored in Utils.userStatus rather than a local variable, so it
                    // stays readable after this callback returns.
                    Utils.userStatus = (int) jsonObject.get("status");
                    if (Utils.userStatus == Utils.RESULT_SUCCESS) {
                        JSONObject objectData = jsonObject.getJSONObject("data");
                        Utils.userID = objectData.getInt("id");
                        Utils.userDataAmount = objectData.getInt("flow");
                        Utils.userLevel = objectData.getInt("hyid");
                        Utils.userExpireDate = objectData.getString("lastdate");
                        Utils.userGroup = objectData.getString("groups");
                        Utils.userForceStop = objectData.getInt("forcestop");

                        // Used data is the sum of four counters; for example, outdate 10, toutdate
                        // 5, indate 20 and tindate 5 give 40.
                        Utils.userUsedDataAmount = objectData.getInt("outdate") + objectData.getInt("toutdate")
                                + objectData.getInt("indate") + objectData.getInt("tindate");

                        // optJSONObject returns null when "notice" is missing or is not an object;
                        // the Utils notice fields then keep whatever values they held before.
                        JSONObject jsonNoticeObject = objectData.optJSONObject("notice");
                        if (jsonNoticeObject != null) {
                            Utils.noticeContentEn = jsonNoticeObject.getString("content_en");
                            Utils.noticeContentKr = jsonNoticeObject.getString("content_kr");
                            Utils.noticeUrl = jsonNoticeObject.getString("url");
                            Utils.noticeID = jsonNoticeObject.getInt("id");
                        }

                        // In this helper the value comes before the key, so the name is stored
                        // under "username" and the password under "password".
                        Utils.setStringByKey(getApplicationContext(), userName, "username");
                        Utils.setStringByKey(getApplicationContext(), userPwd, "password");
                        Utils.userName = userName;
                        Utils.userPassword = userPwd;
                        scheduleDismiss();

                        // The dialog was dismissed just above, so the server list loads without
                        // the loading dialog showing.
                        getServerList(userName, userPwd);
                    }
                    else {
                        // registration rejected as a duplicate
                        scheduleDismiss();
                        // Every status other than success is reported to the user as a duplicate
                        // account.
                        Toast.makeText(getApplicationContext(), getString(R.string.error_duplicated), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getServerUrl()) {
                        tryRegister(userName, userEmail, userPwd);
                    } else {
                        scheduleDismiss();
                    }
                }
            }
        }.execute(httpCall);
    }

    private void getServerList(final String userName, final String userPwd) {
        // A fresh list replaces the old one on every call, so a retry after a parse failure
        // rebuilds the list and does not duplicate entries.
        Utils.ServerList = new ArrayList<>();

        // The first entry is always the automatic choice: id 0, an empty IP, and true as the last
        // argument, unlike every entry parsed below.
        Utils.ServerList.add(new Server(0, getString(R.string.text_auto_server), "", "krkr", "", "", true));

        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(1);
        httpCall.setUrl(Utils.BASE_URL + Utils.URL_GET_SERVER);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", userPwd);
        httpCall.setParams(params);

        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = (int) jsonObject.get("status");
                    if (status == Utils.RESULT_SUCCESS) {
                        JSONArray arrayData = jsonObject.getJSONArray("data");
                        int serverID = 0;
                        String serverName = "";
                        String serverCountry = "";
                        String serverIp = "";
                        String serverConfig = "";
                        String serverProtocol = "";

                        // The server variables are declared outside the loop and are overwritten
                        // on each pass.
                        for (int i = 0; i < arrayData.length(); i++) {
                            JSONObject objectServer = arrayData.getJSONObject(i);
                            serverID = objectServer.getInt("id");
                            serverName = objectServer.getString("ipname");
                            serverCountry = objectServer.getString("country");
                            serverIp = objectServer.getString("ip");
                            serverConfig = objectServer.getString("config");
                            serverProtocol = objectServer.getString("protocol");

                            // The protocol must match one of these exact spellings. For IKEv2 the
                            // IP is passed in the slot where OpenVPN entries pass their config. An
                            // entry with any other protocol is skipped, so three returned servers
                            // with one unknown protocol give a list of three: the automatic entry
                            // plus two.
                            if (serverProtocol.equals("IKEV2") || serverProtocol.equals("IKEv2")) {
                                Utils.ServerList.add(new Server(serverID, serverName, serverIp, serverCountry, serverIp, serverProtocol, false));
                            }

                            if (serverProtocol.equals("OpenVPN")) {
                                Utils.ServerList.add(new Server(serverID, serverName, serverIp, serverCountry, serverConfig, serverProtocol, false));
                            }
                        }

                        scheduleDismiss();
                        goToHome();
                    }
                    else {
                        // A non-success status leaves the user on this screen with no message.
                        scheduleDismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getServerUrl()) {
                        getServerList(userName, userPwd);
                    } else {
                        scheduleDismiss();
                    }
                }
            }
        }.execute(httpCall);
    }

    /**
     * Uses finish rather than finishAffinity, so only this activity is removed before MainActivity
     * shows.
     */
    private void goToHome() {
        Intent intent = new Intent(VerifyCodeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    /**
     * Supplies this activity as the Context that BaseActivity asks for.
     */
    @Override
    protected Context getContext() {
        return VerifyCodeActivity.this;
    }

    /**
     * Returns the same layout that onCreate passes to setContentView.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_verify_code;
    }
}
