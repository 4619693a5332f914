/*
 * Runs the main VPN screen. It starts an IKEv2 tunnel through a bound VpnStateService or an
 * OpenVPN tunnel through OpenVpnApi, and shows the state of whichever is active. The start button
 * either tears down the active tunnel or asks the backend which server to use (tryConnect). If
 * nothing reports connected within 10 seconds, a chain of watchdogs takes over: MyCountDownTimer
 * fetches fallback servers, ReconnectTimer tries the fallback IKEv2 server, and LastConnectTimer
 * tries the fallback OpenVPN server. A one-second global timer counts connected seconds and
 * periodically reports status through checkUser, whose reply refreshes the account views and can
 * force a stop. State is shared through static Utils fields and the flags isConnectedOpenVPN,
 * Utils.IS_CONNECTED and isConnecting. onCreate binds the service and opens the profile data
 * source, and onDestroy releases both.
 */
package io.velvato.ui.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.bravirel.android.R;
import com.zoyi.channel.plugin.android.ChannelIO;
import com.zoyi.channel.plugin.android.open.config.BootConfig;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import io.velvato.data.VpnProfile;
import io.velvato.data.VpnProfileDataSource;
import io.velvato.data.VpnType;
import io.velvato.dialog.SimpleAlertDialog;
import io.velvato.logic.StrongSwanApplication;
import io.velvato.logic.VpnStateService;
import io.velvato.model.Server;
import io.velvato.network.HttpCall;
import io.velvato.network.HttpRequest;
import io.velvato.rest.RestService;
import io.velvato.sqlite.SQLiteDBHelper;
import io.velvato.ui.BaseActivity;
import io.velvato.ui.VpnProfileControlActivity;
import io.velvato.ui.purchase.SubscriptionActivity;
import io.velvato.ui.server.SelectServerActivity;
import io.velvato.ui.setting.SettingActivity;
import io.velvato.ui.userinfo.UserInfoActivity;
import io.velvato.utils.CheckInternetConnection;
import io.velvato.utils.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
        implements VpnStateService.VpnStateListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static Timer behind the once-a-second UI tick. startGlobalTimer creates it and
     * stopGlobalTimer cancels it and sets it back to null.
     */
    public static Timer globalTimer;
    ImageView ivPremium, ivSetting;
    TextView textConnectOff, textConnectIng, tvConnectedTime;
    TextView textServerName, textServerProtocol, tvTotalData, tvUsedData, tvExpireDate, tvNotice, tvMembership;
    LinearLayout llNotice;
    ImageView ivSelectedServer1, ivSelectedServer2;
    ImageView ivConnecting, btnStart;
    DrawerLayout drawerLayout;
    Animation animation;
    private static final int SELECT_APPLICATIONS = 1;
    private CheckInternetConnection connection;
    /**
     * Mirrors the last IKEv2 state handled by updateView.
     */
    private State vpnStatus = State.DISABLED;
    private int vpnType = 0;
    public static final boolean USE_BYOD = false;
    /**
     * Package names that the IKEv2 profile built in connectIkev2 excludes from the tunnel.
     */
    private SortedSet<String> mSelectedApps = new TreeSet<>();
    SQLiteDBHelper helper;
    private Context mContext;
    /**
     * Profile most recently built by connectIkev2. Its UUID is the only thing handed to
     * VpnProfileControlActivity.
     */
    VpnProfile vpnProfile = new VpnProfile();
    /**
     * First 10-second watchdog, started after tryConnect launches a normal connection.
     */
    MyCountDownTimer countTimer;
    /**
     * Decides what the payment menu item does: true shows the already-owned alert, false opens
     * SubscriptionActivity.
     */
    private boolean isLicense = true;
    /**
     * Final watchdog, armed only when the fallback OpenVPN server is being tried.
     */
    LastConnectTimer lastConnectTimer;
    /**
     * Watchdog for the fallback IKEv2 attempt made by tryGetStableServer.
     */
    ReconnectTimer reconnectTimer;

    /**
     * Called once from onCreate. It looks up the views, wires every click handler, picks the first
     * listed server as the default, prepares the spinner animation, chooses the premium icon by
     * language and starts the global timer.
     */
    private void initUI() {
        btnStart = findViewById(R.id.button_start);
        textConnectOff = findViewById(R.id.text_connect_off);
        textConnectIng = findViewById(R.id.text_connect_ing);
        textServerName = findViewById(R.id.tv_server_name);
        textServerProtocol = findViewById(R.id.tv_server_protocol);
        ivSelectedServer1 = findViewById(R.id.img_country);
        ivPremium = findViewById(R.id.iv_premium);
        ivSetting = findViewById(R.id.iv_setting);
        ivConnecting = findViewById(R.id.iv_connecting);
        ivSelectedServer2 = findViewById(R.id.iv_flag_home2);
        tvMembership = findViewById(R.id.tv_membership);
        tvTotalData = findViewById(R.id.tv_data_amount);
        tvUsedData = findViewById(R.id.tv_used_amount);
        tvExpireDate = findViewById(R.id.tv_expire_date);
        tvConnectedTime = findViewById(R.id.tv_connected_time);
        tvNotice = findViewById(R.id.tv_notice);
        llNotice = findViewById(R.id.ll_notice);
        drawerLayout = findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // ChannelIO is booted by initChanneltalk later in onCreate, which finishes before any
        // click can be delivered.
        findViewById(R.id.ll_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelIO.showMessenger(MainActivity.this);
            }
        });

        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        findViewById(R.id.ll_select_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing server is refused while an IKEv2 tunnel is connected or
                // isConnectedOpenVPN is set. The user has to disconnect first.
                if ((Utils.ikev2Service != null && Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED)
                        || isConnectedOpenVPN) {
                    showToast(getString(R.string.str_select_server_notice));
                    return;
                }
                Intent intent = new Intent(MainActivity.this, SelectServerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

            }
        });

        // The premium icon always opens the subscription screen, unlike the payment menu item,
        // which checks isLicense.
        ivPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SubscriptionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        findViewById(R.id.iv_close_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryCloseNotice();
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick();
            }
        });

        // Needs Utils.ServerList to hold at least one entry. onResume then shows this server's
        // name and flags.
        getDefaultServer();

        // Spinner shown in place of the start button while connecting. setFillAfter keeps the last
        // frame when the animation stops.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.infinite_rotation_anim);
        animation.setFillAfter(true);

        // Both "ko" and "kr" select the Korean artwork. Any other language gets the default icon.
        if(Locale.getDefault().getLanguage().equals("ko") || Locale.getDefault().getLanguage().equals("kr")) {
            ivPremium.setImageResource(R.drawable.icon_1_kr);
        } else {
            ivPremium.setImageResource(R.drawable.icon_1);
        }

        // Started here and stopped only in onDestroy, so ticks keep running while the activity is
        // in the background.
        startGlobalTimer();
    }

    private void getDefaultServer() {
        Utils.selectedServer = Utils.ServerList.get(0);
    }

    /**
     * The drawer closes before the action runs. Returning true marks the item as handled and shows
     * it as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.setChecked(true);
        drawerLayout.closeDrawers();

        switch (item.getItemId()) {
            case R.id.button_channel_talk:
                ChannelIO.showMessenger(this);
                break;

            // The IKEv2 tunnel and the profile data source are torn down only when the service
            // state is not DISABLED. ChannelIO is shut down in every case.
            case R.id.button_logout:
                if (Utils.ikev2Service.getState() != VpnStateService.State.DISABLED) {
                    Utils.ikev2Service.disconnect();
                    Utils.mDataSource.close();
                }
                ChannelIO.shutdown();
                break;

            case R.id.button_payment:
                if (isLicense) {
                    SimpleAlertDialog dialog = new SimpleAlertDialog(mContext);
                    dialog.setTitle(getString(R.string.text_alert))
                            .setMessage(getString(R.string.text_already_item_alert))
                            .setAlertType(SimpleAlertDialog.AlertType.ERROR)
                            .setCancelButton(false)
                            .setConfirmButton(true)
                            .setConfirmOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    startActivity(new Intent(this, SubscriptionActivity.class));
                }
                break;

            case R.id.button_userinfo:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;

        }
        return true;
    }

    /**
     * Builds an IKEv2-EAP profile that uses hostName as both name and gateway, the stored user
     * credentials, the MTU from StrongSwanApplication and the app exclusions read from SQLite. The
     * profile is saved first and then VpnProfileControlActivity is started with the START_PROFILE
     * action. The insert must come before the intent, because only the UUID travels in the extra.
     * Called by tryConnect, forceConnectDialog and tryGetStableServer.
     */
    public void connectIkev2(String hostName) {

        helper = new SQLiteDBHelper(getContext());
        // The SQLite app list is also cached in Utils.allowedAppList, which startVpn reads for
        // OpenVPN.
        Utils.allowedAppList = helper.getALlApps();
        // mSelectedApps starts empty on each call, so only the apps excluded now are in it. These
        // apps are excluded from the tunnel.
        mSelectedApps = new TreeSet<>();
        for (int i = 0; i < Utils.allowedAppList.size(); i++) {
            mSelectedApps.add(Utils.allowedAppList.get(i).getPackageName());
        }
        vpnProfile = new VpnProfile();
        vpnProfile.setName(hostName);
        vpnProfile.setUsername(Utils.userName);
        vpnProfile.setPassword(Utils.userPassword);
        vpnProfile.setGateway(hostName);
        // No profile flags are set, so only the fields set here shape the connection.
        vpnProfile.setFlags(0);
        vpnProfile.setVpnType(VpnType.IKEV2_EAP);
        vpnProfile.setSelectedApps(mSelectedApps);
        vpnProfile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
        vpnProfile.setMTU(StrongSwanApplication.mtu);
        Log.d(TAG, "----------------------------------------------- > MTU :  " + StrongSwanApplication.mtu);
        Log.d(TAG, "ConnectVpn: " + vpnProfile.getUUID().toString());
        Log.d(TAG, "ConnectVpn: " + vpnProfile.getGateway());

        /* Save profile to Database */
        Utils.mDataSource.insertProfile(vpnProfile);
        Log.d(TAG, "Ikev2: ");

        if (StrongSwanApplication.isConnected) {
            Intent intent = new Intent(mContext, VpnProfileControlActivity.class);
            intent.setAction("io.velvato.action.START_PROFILE");
            intent.putExtra("io.velvato.VPN_PROFILE_ID", vpnProfile.getUUID().toString());
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_1000, R.anim.fade_out_1000);
        } else {
            Intent intent = new Intent(mContext, VpnProfileControlActivity.class);
            intent.setAction("io.velvato.action.START_PROFILE");
            intent.putExtra("io.velvato.VPN_PROFILE_ID", vpnProfile.getUUID().toString());
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_1000, R.anim.fade_out_1000);
        }
    }

    @Override
    protected void onResume() {
        // setMainUI repaints the account views from the Utils values cached by the last checkUser
        // reply, so they are current after returning from other screens.
        super.onResume();
        setMainUI();
        if(Utils.selectedServer != null) {
            // The country string packs two codes. Characters 0–1 give the first flag and 2–3 the
            // second, so it must be at least four characters long. For example, "krjp" shows the
            // kr and jp flags.
            showServerInfo(Utils.selectedServer.getName(), Utils.selectedServer.getProtocol(), Utils.selectedServer.getCountry().substring(0, 2), Utils.selectedServer.getCountry().substring(2, 4));
        }

        // State updates arrive as local broadcasts with the action "connectionState". The receiver
        // is registered once, anew on every resume, and released at destroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(broadcastReceiver, new IntentFilter("connectionState"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Shared through Utils. connectIkev2 inserts profiles into it, and onDestroy and the
        // logout item close it.
        Utils.mDataSource = new VpnProfileDataSource(MainActivity.this);
        Utils.mDataSource.open();

        // initUI runs after the data source is open and before the service bind. The views it
        // finds are needed by the showXxxStatus calls that onServiceConnected makes.
        initUI();

        helper = new SQLiteDBHelper(getContext());
        // Each instance binds, also when a service is held from an earlier one. The listener is
        // registered in onServiceConnected, not here.
        mContext.bindService(new Intent(mContext, VpnStateService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);

        // Used by getInternetStatus before an OpenVPN start.
        connection = new CheckInternetConnection();

        initChanneltalk();

        // Starts the REST session with the same credentials that the check and report requests
        // send.
        RestService.getInstance().startSession(Utils.userName, Utils.userPassword);
    }

    private void initChanneltalk() {
        ChannelIO.boot(BootConfig.create(Utils.CHANNELTALK_KEY));
    }

    /**
     * The button has three modes. An IKEv2 tunnel that is connected gets disconnected. An OpenVPN
     * tunnel that has been started (Utils.IS_CONNECTED) gets stopped. Otherwise a new connection
     * begins, unless the last checkUser status says the account expired.
     */
    protected void onStartClick() {
        // Utils.ikev2Service is set only once the bind started in onCreate completes.
        if (Utils.ikev2Service != null && Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED) {
            isConnectedOpenVPN = false;
            Utils.ikev2Service.disconnect();
        } else if (Utils.IS_CONNECTED) {
            try {
                // The disconnecting view shows at once. The idle view is restored 1500 ms later on
                // the UI thread through handler.
                status("disconnecting");
                OpenVPNThread.stop();
                isConnectedOpenVPN = false;
                Utils.IS_CONNECTED = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        status("connect");
                        showDisconnectedStatus();
                        tryStop();
                    }
                }, 1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Utils.userStatus holds the status of the most recent checkUser reply.
            if (Utils.userStatus == Utils.RESULT_EXPIRED) {
                SimpleAlertDialog dialog = new SimpleAlertDialog(getContext());
                dialog.setTitle(getString(R.string.text_alert))
                        .setMessage(getString(R.string.error_expired))
                        .setAlertType(SimpleAlertDialog.AlertType.ERROR)
                        .setCancelButton(true)
                        .setConfirmButton(true)
                        .setConfirmOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startActivity(new Intent(mContext, SubscriptionActivity.class));
                            }
                        })
                        .setCancelOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                // Resets the connecting-seconds counter so it measures from this attempt.
                connectingTimeCount = 0;
                tryConnect();
            }
        }
    }

    /**
     * Moves the task behind the home screen instead of finishing. The activity, its global timer
     * and its service binding stay alive.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // IKEv2 is disconnected when it is connected at destroy time. The listener, the service,
        // the data source and the state receiver are released in any case.
        if (Utils.ikev2Service != null && Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED) {
            Utils.ikev2Service.disconnect();
        }
        if (Utils.ikev2Service != null) {
            Utils.ikev2Service.unregisterListener(this);
        }
        mContext.unbindService(mServiceConnection);
        Utils.mDataSource.close();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);

        // Utils.IS_CONNECTED is set as soon as an OpenVPN start succeeds, so a tunnel that is
        // still starting is stopped here as well.
        if (Utils.IS_CONNECTED) {
            stopOpenVPN();
        }

        // Cancelling the timer keeps it from posting UI work to a destroyed activity.
        stopGlobalTimer();
        ChannelIO.shutdown();
    }

    /**
     * VpnStateService calls this for the registered listener. Only the state value is used, passed
     * to updateView.
     */
    @Override
    public void stateChanged() {
        Log.d(TAG, "stateChanged: ");
        Utils.ikev2Service.getConnectionID();
        Utils.ikev2Service.getProfile();
        VpnStateService.State state = Utils.ikev2Service.getState();
        Utils.ikev2Service.getErrorState();

        updateView(state);
    }

    /**
     * DISCONNECTING only records vpnStatus and leaves the views as they are, until DISABLED brings
     * the idle view.
     */
    public void updateView(VpnStateService.State state) {
        Log.d(TAG, "updateView: " + state);
        switch (state) {
            case DISABLED:
                vpnStatus = State.DISABLED;
                showDisconnectedStatus();
                break;

            case CONNECTING:
                vpnStatus = State.CONNECTING;
                showConnectingStatus();
                break;
            case CONNECTED:
                vpnStatus = State.CONNECTED;
                showConnectedStatus();
                break;

            case DISCONNECTING:
                vpnStatus = State.DISCONNECTING;
                break;
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    /**
     * Stores the dismissed notice's id under the key "noticeId". setMainUI shows a notice again
     * only when a larger id arrives. For example, with 5 stored, notice 5 stays hidden and notice
     * 6 is shown.
     */
    private void tryCloseNotice() {
        llNotice.setVisibility(View.GONE);
        Utils.setStringByKey(getApplicationContext(), "" + Utils.noticeID, "noticeId");
    }

    // 서버를 연결하기 전에 체크해야 될 사항들

    private void tryConnect() {
        // Sends the credentials, the chosen server's address and protocol (empty strings when none
        // is chosen) and the platform to the check-server endpoint. The reply's server object
        // replaces Utils.selectedServer in every branch.
        HttpCall call = new HttpCall();
        call.setMethodtype(1);
        call.setUrl(Utils.BASE_URL + Utils.URL_CHECK_SERVER);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", Utils.userName);
        params.put("password", Utils.userPassword);

        if(Utils.selectedServer == null) {
            params.put("address", "");
            params.put("protocol", "");
        } else {
            params.put("address", Utils.selectedServer.getIp());
            params.put("protocol", Utils.selectedServer.getProtocol());
        }
        params.put("platform", "Android");
        call.setParams(params);

        new HttpRequest() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = (int) jsonObject.get("status");

                    // A non-failed reply carries data as well as server. RESULT_USE_ACCOUNT means
                    // the account is in use elsewhere, and the user must confirm before
                    // connecting. Any other status connects directly and arms the 10-second
                    // watchdog.
                    if (status != Utils.RESULT_FAILED) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject server = jsonObject.getJSONObject("server");

                        String serverCountry, ipName, ip, config, protocol;
                        int serverID;

                        ipName = server.getString("ipname");
                        ip = server.getString("ip");
                        serverID = server.getInt("id");
                        config = server.getString("config");
                        serverCountry = server.getString("country");
                        protocol = server.getString("protocol");

                        Utils.selectedServer = new Server(serverID, ipName, ip, serverCountry, config, protocol,
                                true);

                        String userip = data.getString("userip");
                        String[] parts = userip.split("=");

                        if (status == Utils.RESULT_USE_ACCOUNT) {
                            if (protocol.equals("OpenVPN")) {
                                // For OpenVPN the dialog carries the config text as its address,
                                // and for IKEv2 it carries the IP. forceConnectDialog passes this
                                // value straight to the matching connect call.
                                forceConnectDialog(getString(R.string.error_use_account_tip1) + parts[0]
                                        + getString(R.string.error_use_account_tip2), config, ipName, serverCountry);
                            } else {
                                forceConnectDialog(getString(R.string.error_use_account_tip1) + parts[0]
                                        + getString(R.string.error_use_account_tip2), ip, ipName, serverCountry);
                            }
                        } else {
                            if (protocol.equals("OpenVPN")) {
                                connectOpenVPN(config, ipName);
                            } else {
                                connectIkev2(ip);
                            }
                            // The first onTick fires right away and then once a second. The timer
                            // cancels itself when a tunnel reports connected, and otherwise calls
                            // onFinish after 10 seconds.
                            countTimer = new MyCountDownTimer(10000, 1000);
                            countTimer.start();
                        }
                    } else {
                        // When the status is RESULT_FAILED, the reply's server is still used and
                        // connected, but no watchdog is armed for that attempt.
                        JSONObject server = jsonObject.getJSONObject("server");

                        String serverCountry, ipName, ip, config, protocol;
                        int serverID;

                        ipName = server.getString("ipname");
                        ip = server.getString("ip");
                        serverID = server.getInt("id");
                        config = server.getString("config");
                        serverCountry = server.getString("country");
                        protocol = server.getString("protocol");

                        Utils.selectedServer = new Server(serverID, ipName, ip, serverCountry, config, protocol,
                                true);

                        if (protocol.equals("OpenVPN")) {
                            connectOpenVPN(config, ipName);
                        } else {
                            connectIkev2(ip);
                        }

                    }
                } catch (JSONException e) {
                    // Any JSON failure, a missing field included, sends the same request again to
                    // the next server, until each server has been tried.
                    e.printStackTrace();
                    if (getServerUrl()) {
                        tryConnect();
                    } else {
                        showLongToast(getString(R.string.error_connect_failed));
                    }
                }
            }
        }.execute(call);
    }

    /**
     * Called when the first watchdog expires. It asks the fallback-server endpoint for candidates
     * and keeps one IKEv2 and one OpenVPN server. A later entry with the same protocol overwrites
     * an earlier one. The IKEv2 server is tried first under ReconnectTimer.
     */
    private void tryGetStableServer() {
        HttpCall call = new HttpCall();
        call.setMethodtype(1);
        call.setUrl(Utils.BASE_URL + Utils.URL_EM_SERVER);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", Utils.userName);
        params.put("password", Utils.userPassword);
        call.setParams(params);

        new HttpRequest() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = (int) jsonObject.get("status");
                    if (status != Utils.RESULT_FAILED) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() == 0) {
                            showShortToast(getString(R.string.error_not_server));
                            showDisconnectedStatus();
                        } else {
                            // Only this reply's servers count, none from an earlier one.
                            Utils.emIKEv2Server = null;
                            Utils.emOpenVPNServer = null;
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);

                                int serverID = object.getInt("id");
                                String ipname = object.getString("ipname");
                                String country = object.getString("country");
                                String ip = object.getString("ip");
                                String config = object.getString("config");
                                String protocol = object.getString("protocol");
                                // IKEv2 or OpenVPN
                                if (protocol.equals("IKEV2") || protocol.equals("IKEv2")) {
                                    // The IP is stored in the config slot too, so the IKEv2
                                    // fallback server never has an empty config.
                                    Utils.emIKEv2Server = new Server(serverID, ipname, ip, country, ip, protocol, false);
                                }

                                if (protocol.equals("OpenVPN")) {
                                    Utils.emOpenVPNServer = new Server(serverID, ipname, ip, country, config, protocol,
                                            false);
                                }
                            }
                            // The OpenVPN fallback is reached only through the ReconnectTimer
                            // started in this block.
                            if (Utils.emIKEv2Server != null) {
                                // With no selected server, the next tryConnect sends empty address
                                // and protocol, and showDisconnectedStatus shows the auto-server
                                // label.
                                Utils.selectedServer = null;
                                showLongToast(getString(R.string.error_connect_failed1));
                                connectIkev2(Utils.emIKEv2Server.getIp());
                                showServerInfo(Utils.emIKEv2Server.getName(), Utils.emIKEv2Server.getProtocol(), Utils.emIKEv2Server.getCountry().substring(0, 2), Utils.emIKEv2Server.getCountry().substring(2, 4));
                                // The connecting view stays up, and the global timer keeps
                                // re-showing it while isConnecting is set.
                                showConnectingStatus();
                                reconnectTimer = new ReconnectTimer(10000, 1000);
                                reconnectTimer.start();
                            } else {
                                showDisconnectedStatus();
                                showLongToast(getString(R.string.error_connect_failed));
                            }
                        }
                    } else {
                        // A failed status and an empty list both end in the idle view with a "no
                        // server" toast.
                        showShortToast(getString(R.string.error_not_server));
                        showDisconnectedStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getServerUrl()) {
                        tryGetStableServer();
                    } else {
                        showDisconnectedStatus();
                        showLongToast(getString(R.string.error_connect_failed));
                    }
                }
            }
        }.execute(call);
    }

    private void showShortToast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    private void showLongToast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Ticks since the last status report. The global timer reports when it exceeds 10.
     */
    public int count = 0;
    /**
     * Seconds the current tunnel has been up. It feeds the hh:mm:ss label and resets in
     * showDisconnectedStatus.
     */
    public int connectedCount = 0;
    /**
     * Set by showConnectingStatus and cleared by the connected and disconnected views. While it is
     * set, each global tick re-applies the connecting view.
     */
    boolean isConnecting = false;
    /**
     * Seconds since the current attempt began. It resets on start, connect and disconnect.
     */
    int connectingTimeCount = 0;
    /**
     * Becomes 1 when the user confirms a forced connection. It is sent once with the next report
     * and then set back to 0.
     */
    int forceConnect = 0;

    /**
     * The Timer runs on its own thread, first after 1 s and then every 1 s. Each run moves its
     * work to the UI thread because it touches views and the shared counters.
     */
    public void startGlobalTimer() {
        globalTimer = new Timer();
        globalTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // count reaches 11 on the 12th tick, so the first report goes out after
                        // about 12 seconds and later ones about every 11, since the counter
                        // restarts at 0 and is incremented in the same tick.
                        if (count > 10) {
                            int status = 0;
                            // The reported status is "1" when either tunnel counts as connected
                            // and "0" otherwise.
                            if ((Utils.ikev2Service != null && Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED)
                                    || isConnectedOpenVPN) {
                                status = 1;
                            }

                            checkUser("" + status, "" + forceConnect);
                            forceConnect = 0;
                            count = 0;
                        }

                        if ((Utils.ikev2Service != null && Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED)
                                || isConnectedOpenVPN) {
                            // Each connected tick adds one second before the label is redrawn.
                            connectedCount++;
                            setConnectedTime();
                            showConnectedStatusOnly();
                        } else if (isConnecting) {
                            showConnectingStatus();
                        }

                        count++;
                        connectingTimeCount++;
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * countryCodeToImage turns each two-letter code into a flag. The second flag is hidden when
     * its code is empty.
     */
    private void showServerInfo(String name, String protocol ,String country1, String country2) {
        textServerName.setText(name);
        textServerProtocol.setText(protocol);


        ivSelectedServer1.setImageDrawable(countryCodeToImage(country1));

        if (country2.equals("")) {
            ivSelectedServer2.setVisibility(View.GONE);
        } else {
            ivSelectedServer2.setVisibility(View.VISIBLE);
            ivSelectedServer2.setImageDrawable(countryCodeToImage(country2));
        }
    }

    /**
     * Returns the screen to idle. It clears the connecting state, the seconds counter and
     * isConnectedOpenVPN, and resets the time label to "00:00:00".
     */
    private void showDisconnectedStatus() {
        isConnecting = false;
        connectingTimeCount = 0;

        ivConnecting.setVisibility(View.GONE);
        btnStart.setVisibility(View.VISIBLE);
        ivConnecting.clearAnimation();

        btnStart.setImageResource(R.drawable.icon_14);
        textConnectOff.setText(getString(R.string.str_disconnected));
        tvConnectedTime.setVisibility(View.INVISIBLE);
        tvConnectedTime.setText("00:00:00");

        // With no server, or one whose config is empty, the label falls back to the auto-server
        // text with kr flags.
        if(Utils.selectedServer == null || Utils.selectedServer.getConfig().equals("")) {
            showServerInfo(getString(R.string.text_auto_server), "", "kr", "kr");
        }

        connectedCount = 0;
        isConnectedOpenVPN = false;
    }

    /**
     * Swaps the start button for the spinning image. isConnecting makes the global timer repeat
     * this each second until a connected or disconnected view clears it.
     */
    private void showConnectingStatus() {
        isConnecting = true;

        ivConnecting.setVisibility(View.VISIBLE);
        btnStart.setVisibility(View.GONE);
        ivConnecting.startAnimation(animation);
        textConnectOff.setText(getString(R.string.str_connecting));
        tvConnectedTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the same spinner with the disconnecting text, but leaves isConnecting unchanged.
     */
    private void showDisconnectingStatus() {
        ivConnecting.setVisibility(View.VISIBLE);
        btnStart.setVisibility(View.GONE);
        ivConnecting.startAnimation(animation);
        textConnectOff.setText(getString(R.string.str_disconnecting));
        tvConnectedTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets isConnectedOpenVPN whichever protocol connected. After an IKEv2 connect the flag also
     * reads as connected until showDisconnectedStatus or stopOpenVPN clears it, and the timers and
     * the server-select check see that.
     */
    private void showConnectedStatus() {
        isConnecting = false;
        connectingTimeCount = 0;

        btnStart.setImageResource(R.drawable.icon_5);
        ivConnecting.setVisibility(View.GONE);
        ivConnecting.clearAnimation();
        btnStart.setVisibility(View.VISIBLE);
        textConnectOff.setText(getString(R.string.str_connected));
        tvConnectedTime.setVisibility(View.VISIBLE);

        isConnectedOpenVPN = true;
    }

    /**
     * Same view as showConnectedStatus, except that connectingTimeCount keeps its value. The
     * global timer calls it every connected tick.
     */
    private void showConnectedStatusOnly() {
        isConnecting = false;

        btnStart.setImageResource(R.drawable.icon_5);
        ivConnecting.setVisibility(View.GONE);
        ivConnecting.clearAnimation();
        btnStart.setVisibility(View.VISIBLE);
        textConnectOff.setText(getString(R.string.str_connected));
        tvConnectedTime.setVisibility(View.VISIBLE);

        isConnectedOpenVPN = true;
    }

    /**
     * Does nothing when no timer is running. Otherwise it cancels the timer and resets every
     * tick-driven counter and flag.
     */
    public void stopGlobalTimer() {
        if (globalTimer != null) {
            globalTimer.cancel();
            globalTimer = null;
            count = 0;
            connectedCount = 0;

            isConnecting = false;
            connectingTimeCount = 0;

            forceConnect = 0;
        }
    }

    /**
     * Splits connectedCount into hours, minutes and seconds. For example, 3725 gives 1 h,
     * (3725−3600)/60 = 2 min and 3725−3600−120 = 5 s, shown as "01:02:05". %02d is a minimum
     * width, so 100 hours or more shows three digits.
     */
    public void setConnectedTime() {
        showConnectedStatus();
        int e_hours = connectedCount / 3600;
        int e_minute = (connectedCount - e_hours * 3600) / 60;
        int e_second = connectedCount - e_hours * 3600 - e_minute * 60;

        tvConnectedTime.setText(String.format("%02d:%02d:%02d", e_hours, e_minute, e_second));

        isConnecting = false;

        btnStart.setImageResource(R.drawable.icon_5);
        ivConnecting.setVisibility(View.GONE);
        btnStart.setVisibility(View.VISIBLE);
        textConnectOff.setText(getString(R.string.str_connected));
        tvConnectedTime.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the connected and force flags with the credentials, then caches the reply in Utils
     * and repaints through setMainUI. The status is stored even when it is RESULT_FAILED, and
     * onStartClick reads it for the expiry check.
     */
    private void checkUser(String connectStatus, String forceConnect) {
        HttpCall call = new HttpCall();
        call.setMethodtype(1);
        call.setUrl(Utils.BASE_URL + Utils.URL_CHECK_USER);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", Utils.userName);
        params.put("password", Utils.userPassword);
        params.put("connected", connectStatus);
        params.put("force", forceConnect);
        call.setParams(params);

        new HttpRequest() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Utils.userStatus = (int) jsonObject.get("status");

                    if (Utils.userStatus != Utils.RESULT_FAILED) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        Utils.userID = data.getInt("id");
                        Utils.userDataAmount = data.getInt("flow");
                        Utils.userLevel = data.getInt("hyid");

                        Utils.userExpireDate = data.getString("lastdate");
                        Utils.userGroup = data.getString("groups");
                        Utils.userForceStop = data.getInt("forcestop");

                        // usedFlow
                        int userOutData = data.getInt("outdate") + data.getInt("toutdate");
                        // Used data is the sum of four reply counters. setMainUI treats the total
                        // as megabytes.
                        int userInData = data.getInt("indate") + data.getInt("tindate");

                        Utils.userUsedDataAmount = userOutData + userInData;

                        // optJSONObject gives null when the notice is missing or not an object.
                        // The previous notice values then stay in Utils.
                        if (data.optJSONObject("notice") != null) {
                            JSONObject notice = data.getJSONObject("notice");
                            Utils.noticeContentEn = notice.getString("content_en");
                            Utils.noticeContentKr = notice.getString("content_kr");
                            Utils.noticeUrl = notice.getString("url");
                            Utils.noticeID = notice.getInt("id");
                        }

                        setMainUI();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Resent to the next server until each has been tried; else the timer's next
                    // report tries again.
                    if (getServerUrl()) {
                        checkUser(connectStatus, forceConnect);
                    }
                }
            }
        }.execute(call);
    }

    /**
     * Repaints everything that depends on the account: the notice banner, the expiry date, the
     * membership label and used data. When the backend has set forcestop, it also ends any active
     * tunnel.
     */
    private void setMainUI() {
        // An empty English notice text means there is no notice, and the banner is hidden.
        if (!Utils.noticeContentEn.equals("")) {
            String noticeId = Utils.getStringByKey(getApplicationContext(), "noticeId");
            // No stored id means no notice has been dismissed yet, so the notice shows whatever
            // its id.
            if (!noticeId.equals("")) {
                int id = Integer.parseInt(noticeId);
                if (id < Utils.noticeID) {
                    llNotice.setVisibility(View.VISIBLE);
                    if (Locale.getDefault().getLanguage().equals("ko") || Locale.getDefault().getLanguage().equals("kr")) {
                        tvNotice.setText(Utils.noticeContentKr);
                    } else {
                        tvNotice.setText(Utils.noticeContentEn);
                    }
                    llNotice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openBrowser(Utils.noticeUrl);
                        }
                    });
                }
            } else {
                llNotice.setVisibility(View.VISIBLE);
                if (Locale.getDefault().getLanguage().equals("ko") || Locale.getDefault().getLanguage().equals("kr")) {
                    tvNotice.setText(Utils.noticeContentKr);
                } else {
                    tvNotice.setText(Utils.noticeContentEn);
                }
                llNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBrowser(Utils.noticeUrl);
                    }
                });
            }
        } else {
            llNotice.setVisibility(View.GONE);
        }

        // A null expiry shows the literal "Expired". A date that fails to parse shows an empty
        // label, because getDateType returns "".
        if (Utils.userExpireDate != null) {
            tvExpireDate.setText(getDateType(Utils.userExpireDate));
        } else {
            tvExpireDate.setText("Expired");
        }

        // Levels 1, 2 and 3 map to their own labels and anything from 4 up shows VIP. Values below
        // 1 leave the label as it was.
        if (Utils.userLevel == 1) {
            tvMembership.setText(getString(R.string.user_free));
        } else if (Utils.userLevel == 2) {
            tvMembership.setText(getString(R.string.user_basic));
        } else if (Utils.userLevel == 3) {
            tvMembership.setText(getString(R.string.user_premium));
        } else if (Utils.userLevel >= 4) {
            tvMembership.setText(getString(R.string.user_vip));
        }

        // The total switches to gigabytes only above 1024. For example, 1536 shows "1.50G" and
        // exactly 1024 shows "1024M".
        if (Utils.userUsedDataAmount > 1024) {
            DecimalFormat decim = new DecimalFormat("0.00");
            String amount = decim.format(Utils.userUsedDataAmount / 1024.0);
            tvUsedData.setText(amount + "G");
        } else {
            tvUsedData.setText(Utils.userUsedDataAmount + "M");
        }

        tvTotalData.setText(getString(R.string.data_unlimit));

        // A positive forcestop disconnects whichever tunnel counts as active and shows the
        // force-stop dialog. When both checks match, the dialog is shown twice.
        if (Utils.userForceStop > 0) {
            if (Utils.ikev2Service != null && Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED) {
                Utils.ikev2Service.disconnect();
                showDialog(getString(R.string.error_force_stop));
            }

            if (isConnectedOpenVPN) {
                stopOpenVPN();
                showDialog(getString(R.string.error_force_stop));
            }
        }
    }

    /**
     * The activity's own mirror of the IKEv2 states, kept in vpnStatus.
     */
    public enum State {
        DISABLED, CONNECTING, CONNECTED, DISCONNECTING
    }

    /**
     * Converts the backend's "yyyy-MM-dd HH:mm:ss" text into "yyyy/MM/dd". Both formats use the
     * default locale. A parse failure is logged and an empty string returned.
     */
    public String getDateType(String pDate) {
        SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String inputText = "";
        Date date;

        try {
            date = originFormat.parse(pDate);

            SimpleDateFormat resultFormat = new SimpleDateFormat("yyyy/MM/dd");
            inputText = resultFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return inputText;
    }

    @Override
    public void openBrowser(String url) {
        // Opens the URL in whatever app handles ACTION_VIEW. With no such app, startActivity
        // throws ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Error-style alert with a single confirm button that only dismisses it.
     */
    public void showDialog(String str) {
        SimpleAlertDialog dialog = new SimpleAlertDialog(mContext);
        dialog.setTitle(getString(R.string.text_alert))
                .setMessage(str)
                .setAlertType(SimpleAlertDialog.AlertType.ERROR)
                .setCancelButton(false)
                .setConfirmButton(true)
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Confirm opens the subscription screen without dismissing the dialog. Cancel only dismisses
     * it.
     */
    public void confirmDialog() {
        SimpleAlertDialog dialog = new SimpleAlertDialog(mContext);
        dialog.setTitle(getString(R.string.text_alert))
                .setMessage(getString(R.string.text_request_payment))
                .setAlertType(SimpleAlertDialog.AlertType.ERROR)
                .setCancelButton(true)
                .setConfirmButton(true)
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mContext, SubscriptionActivity.class));
                    }
                })
                .setCancelOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Shown when the account is in use elsewhere. On confirm it sets forceConnect so the next
     * report tells the backend, calls forceStop, and connects by the protocol of
     * Utils.selectedServer, which tryConnect has just replaced. addr holds the config text for
     * OpenVPN and the IP for IKEv2. No watchdog is armed on this path.
     */
    public void forceConnectDialog(String msgContent, String addr, String servername, String country) {
        SimpleAlertDialog dialog = new SimpleAlertDialog(mContext);
        dialog.setTitle(getString(R.string.text_alert))
                .setMessage(msgContent)
                .setAlertType(SimpleAlertDialog.AlertType.ERROR)
                .setCancelButton(true)
                .setConfirmButton(true)
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        forceConnect = 1;
                        forceStop();

                        if (Utils.selectedServer.getProtocol().equals("OpenVPN")) {
                            connectOpenVPN(addr, servername);
                        } else {
                            connectIkev2(addr);
                        }
                    }
                })
                .setCancelOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // openVPN......

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True once any connected view has been shown. It is cleared by showDisconnectedStatus,
     * stopOpenVPN and the start button's stop paths.
     */
    boolean isConnectedOpenVPN = false;

    public boolean getInternetStatus() {
        // Delegates to CheckInternetConnection with the application context.
        return connection.netCheck(getApplicationContext());
    }

    /**
     * Acts as a toggle. While Utils.IS_CONNECTED is set it stops OpenVPN instead of starting it.
     * Offline, it only shows a toast.
     */
    private void connectOpenVPN(String data, String name) {
        if (!Utils.IS_CONNECTED) {
            if (getInternetStatus()) {
                // prepare returns a non-null intent when the user still has to grant VPN
                // permission. startVpn then waits for that result (request code 1).
                Intent intent = VpnService.prepare(getApplicationContext());
                if (intent != null) {
                    // Keeps the arguments so onActivityResult can repeat this call once VPN
                    // permission is granted.
                    pendingConfig = data;
                    pendingName = name;
                    startActivityForResult(intent, 1);
                    return;
                }
                startVpn(data, name);
                // The connecting view shows right after the start request. Later state comes from
                // broadcasts handled by setStatus.
                status("connecting");
            } else {
                showToast("you have no internet connection !!");
            }
        } else {
            if (stopOpenVPN()) {
                showToast("Disconnect Successfully");
            }
        }
    }

    /**
     * Connection arguments waiting on the VPN permission dialog. They are set only in
     * connectOpenVPN.
     */
    private String pendingConfig, pendingName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The OpenVPN start that waited for the VPN permission goes on once it is granted.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The repeated call passes prepare this time, because permission is now granted, and
            // goes on to startVpn.
            connectOpenVPN(pendingConfig, pendingName);
        }
    }

    /**
     * Rereads the excluded apps from SQLite and starts OpenVPN with the config text, display name
     * and stored credentials. Utils.IS_CONNECTED then means the tunnel was started, not that it is
     * up. A RemoteException leaves the flag false.
     */
    private void startVpn(String data, String name) {
        try {
            helper = new SQLiteDBHelper(getContext());
            Utils.allowedAppList = helper.getALlApps();
            OpenVpnApi.startVpn(Utils.allowedAppList, getApplicationContext(), data, name, Utils.userName,
                    Utils.userPassword);
            textConnectOff.setText(getString(R.string.connecting));
            Utils.IS_CONNECTED = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the OpenVPN thread, shows the idle view, clears both OpenVPN flags and calls tryStop.
     * It returns false, with the flags left unchanged, if any step throws.
     */
    public boolean stopOpenVPN() {
        try {
            OpenVPNThread.stop();
            status("connect");
            showDisconnectedStatus();
            isConnectedOpenVPN = false;
            Utils.IS_CONNECTED = false;
            tryStop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // "connect" is the idle state and leaves the view unchanged
    public void status(String connectionState) {

        // Any other state string except "connect" falls through to the idle view.
        if (!connectionState.equals("connect")) {
            if (connectionState.equals("connecting")) {

                showConnectingStatus();

            } else if (connectionState.equals("connected")) {
                showConnectedStatus();

            } else if (connectionState.equals("disconnecting")) {
                showDisconnectingStatus();

            } else {
                showDisconnectedStatus();
            }
        }
    }

    /**
     * Maps the OpenVPN state names from the "connectionState" broadcast onto the view. A null or
     * unrecognised state changes nothing. CONNECTED sets Utils.IS_CONNECTED, and DISCONNECTED
     * clears it and resets the OpenVPN service status while leaving the view as it was.
     */
    public void setStatus(String connectionState) {
        if (connectionState != null)
            switch (connectionState) {
                case "CONNECTED":
                    Utils.IS_CONNECTED = true;
                    status("connected");
                    break;
                case "AUTH":
                    showConnectingStatus();
                    Log.d("--test--", "auth checking");
                    break;
                case "WAIT":
                    Log.d("--test--", "wait status");
                    break;
                case "RECONNECTING":
                    status("connecting");
                    Log.d("--test--", "reconnecting");
                    break;
                case "NONETWORK":
                    // With no network, only the text changes. The flags stay set, so the tunnel
                    // still counts as started.
                    textConnectOff.setText(getString(R.string.str_no_internet));
                    tvConnectedTime.setVisibility(View.INVISIBLE);
                    break;
                case "DISCONNECTED":
                    status("connect");
                    Utils.IS_CONNECTED = false;
                    OpenVPNService.setDefaultStatus();
                    break;
                default:
                    break;
            }

    }

    /**
     * Registered in onResume and removed in onDestroy. Each broadcast's "state" extra goes to
     * setStatus, and any exception is logged so a malformed intent does not crash the activity.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                setStatus(intent.getStringExtra("state"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                intent.getStringExtra("duration");
                intent.getStringExtra("lastPacketReceive");
                intent.getStringExtra("byteIn");
                intent.getStringExtra("byteOut");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * First watchdog after a normal connect. Cancelling it in onTick once a tunnel counts as
     * connected stops onFinish from running.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e(TAG, "MyCountDownTimer-Start");
            if (isConnectedOpenVPN || Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED) {
                Log.e(TAG, "MyCountDownTimer-Cancelled");
                countTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            showConnectingStatus();
            Log.e(TAG, "MyCountDownTimer-Finish");
            // Still not connected after 10 seconds: the attempt is stopped according to the
            // selected server's protocol, and the fallback-server lookup begins.
            if (!isConnectedOpenVPN && Utils.ikev2Service.getState() != VpnStateService.State.CONNECTED) {
                Log.e(TAG, "MyCountDownTimer-Finish - Not Connected");
                if (Utils.selectedServer.getProtocol().equals("OpenVPN")) {
                    OpenVPNThread.stop();
                } else {
                    Utils.ikev2Service.disconnect();
                }
                showConnectingStatus();
                tryGetStableServer();
            }
        }
    }

    /**
     * Last stage of the fallback chain. It watches the fallback OpenVPN attempt for 10 seconds.
     */
    public class LastConnectTimer extends CountDownTimer {
        public LastConnectTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e(TAG, "LastConnectTimer-Start");
            if (isConnectedOpenVPN || Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED) {
                lastConnectTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            Log.e(TAG, "LastConnectTimer-Finish - Not Connected");
            if (!isConnectedOpenVPN && Utils.ikev2Service.getState() != VpnStateService.State.CONNECTED) {
                Log.e(TAG, "LastConnectTimer-Finish - Not Connected");
                OpenVPNThread.stop();
                showDisconnectedStatus();
                showLongToast(getString(R.string.error_connect_failed));
            }
        }
    }

    /**
     * Watches the fallback IKEv2 attempt. When it runs out, it disconnects IKEv2 and, if the reply
     * held an OpenVPN server, tries that one after 1 s. Otherwise it shows the idle view and a
     * failure toast.
     */
    public class ReconnectTimer extends CountDownTimer {
        public ReconnectTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e(TAG, "ReconnectTimer-Start");
            if (isConnectedOpenVPN || Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED) {
                reconnectTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            Log.e(TAG, "ReconnectTimer-Finish");
            if (!isConnectedOpenVPN && Utils.ikev2Service.getState() != VpnStateService.State.CONNECTED) {
                Log.e(TAG, "ReconnectTimer-Finish - Not Connected");
                Utils.ikev2Service.disconnect();
                if(Utils.emOpenVPNServer != null) {
                    showConnectingStatus();
                    showLongToast(getString(R.string.error_connect_failed2));
                    // The 1 s delay on the main looper gives the IKEv2 disconnect a second before
                    // OpenVPN starts. It also keeps the UI calls on the main thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectOpenVPN(Utils.emOpenVPNServer.getConfig(), Utils.emOpenVPNServer.getName());
                            showServerInfo(Utils.emOpenVPNServer.getName(), Utils.emOpenVPNServer.getProtocol(), Utils.emOpenVPNServer.getCountry().substring(0, 2), Utils.emOpenVPNServer.getCountry().substring(2, 4));
                            // This is the final stage. If it runs out, OpenVPN is stopped, the idle
                            // view and a failure toast shown, with no further fallback.
                            lastConnectTimer = new LastConnectTimer(10000, 1000);
                            lastConnectTimer.start();
                        }
                    }, 1000);
                } else {
                    showDisconnectedStatus();
                    showLongToast(getString(R.string.error_connect_failed));
                }
            }
        }
    }

    /**
     * Error kinds declared alongside the local State enum.
     */
    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        PEER_AUTH_FAILED,
        LOOKUP_FAILED,
        UNREACHABLE,
        GENERIC_ERROR,
        PASSWORD_MISSING,
        CERTIFICATE_UNAVAILABLE,
    }

    /**
     * Holds the binding started in onCreate and released in onDestroy. On connect it publishes the
     * service through Utils.ikev2Service and registers this activity as a listener. On disconnect
     * it clears the field, so the null checks elsewhere see the service gone.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.ikev2Service = null;
            Log.d(TAG, "onServiceDisconnected: ");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Utils.ikev2Service = ((VpnStateService.LocalBinder) service).getService();
            Utils.ikev2Service.registerListener(MainActivity.this);
            VpnStateService.State state = Utils.ikev2Service.getState();
            // Only DISABLED and CONNECTED are shown right away. Other states wait for the next
            // stateChanged callback.
            if (state == VpnStateService.State.DISABLED) {
                showDisconnectedStatus();
            } else if (state == VpnStateService.State.CONNECTED) {
                showConnectedStatus();
            }
        }
    };

    /**
     * Created during construction on the main thread, so the delayed runnable posted in
     * onStartClick runs on the UI thread.
     */
    Handler handler = new Handler();
}
