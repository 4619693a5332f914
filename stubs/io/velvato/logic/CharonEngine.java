// Stand-in for the native IKEv2 engine (charon), which a phone build runs behind Android's
// VpnService. No tunnel is built: it takes the profile VpnStateService hands over, checks that it
// has what a connection needs (a gateway, a user name and a password) and reports the engine's
// states back through VpnStateService, which posts them on the main looper.
package io.velvato.logic;

import android.text.TextUtils;

import io.velvato.data.VpnProfile;

import java.util.ArrayList;
import java.util.List;

public class CharonEngine {

    // package names kept out of the tunnel by the last profile started
    private static final ArrayList<String> excludedPackages = new ArrayList<>();

    private final VpnStateService mService;
    // the profile of the connection in force, null when none
    private VpnProfile mProfile;

    CharonEngine(VpnStateService service) {
        mService = service;
    }

    void start(VpnProfile profile) {
        excludedPackages.clear();
        if (profile.getSelectedAppsHandling() == VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE) {
            excludedPackages.addAll(profile.getSelectedApps());
        }
        mService.reportState(VpnStateService.State.CONNECTING, VpnStateService.ErrorState.NO_ERROR);
        if (TextUtils.isEmpty(profile.getGateway())) {
            mService.reportState(VpnStateService.State.DISABLED, VpnStateService.ErrorState.GENERIC_ERROR);
        } else if (TextUtils.isEmpty(profile.getUsername()) || TextUtils.isEmpty(profile.getPassword())) {
            mService.reportState(VpnStateService.State.DISABLED, VpnStateService.ErrorState.AUTH_FAILED);
        } else {
            mProfile = profile;
            mService.reportState(VpnStateService.State.CONNECTED, VpnStateService.ErrorState.NO_ERROR);
        }
    }

    /** Ends the connection in force, which reports DISABLED; does nothing when none is. */
    void stop() {
        if (mProfile != null) {
            mProfile = null;
            mService.reportState(VpnStateService.State.DISABLED, VpnStateService.ErrorState.NO_ERROR);
        }
    }

    /** Package names of the apps kept out of the tunnel by the last profile started. */
    public static List<String> getExcludedPackages() {
        return new ArrayList<>(excludedPackages);
    }
}
