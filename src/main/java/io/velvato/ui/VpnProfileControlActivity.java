package io.velvato.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import io.velvato.data.VpnProfile;
import io.velvato.data.VpnProfileDataSource;
import io.velvato.logic.VpnStateService;

import java.util.UUID;

/**
 * Starts a stored VPN profile: action START_PROFILE with the profile's UUID in EXTRA_VPN_PROFILE_ID.
 * The user is asked for the VPN permission first when Android needs it. No screen of its own; it
 * finishes once the profile is handed to VpnStateService, or right away when the profile is unknown.
 */
public class VpnProfileControlActivity extends AppCompatActivity {

    public static final String START_PROFILE = "io.velvato.action.START_PROFILE";
    public static final String EXTRA_VPN_PROFILE_ID = "io.velvato.VPN_PROFILE_ID";
    private static final int PREPARE_VPN_SERVICE = 0;

    private VpnProfile mProfile;
    private boolean mBound = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((VpnStateService.LocalBinder) service).getService().connect(mProfile);
            unbindService(this);
            mBound = false;
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (START_PROFILE.equals(getIntent().getAction())) {
            mProfile = loadProfile(getIntent().getStringExtra(EXTRA_VPN_PROFILE_ID));
        }
        if (mProfile == null) {
            finish();
            return;
        }

        // null means the permission is already granted
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, PREPARE_VPN_SERVICE);
        } else {
            connect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PREPARE_VPN_SERVICE) {
            if (resultCode == RESULT_OK) {
                connect();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    private void connect() {
        mBound = bindService(new Intent(this, VpnStateService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private VpnProfile loadProfile(String id) {
        if (id == null) {
            return null;
        }
        VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
        dataSource.open();
        VpnProfile profile = null;
        try {
            profile = dataSource.getVpnProfile(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            // not a UUID, so no stored profile has it
        }
        dataSource.close();
        return profile;
    }
}
