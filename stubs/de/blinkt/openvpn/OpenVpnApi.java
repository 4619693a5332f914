// Stand-in for the OpenVPN engine's start call (de.blinkt.openvpn.OpenVpnApi). No tunnel is built:
// the engine only checks the config and credentials and reports its states through OpenVPNService.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.utils.Apps;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OpenVpnApi {

    // a "remote <host> <port>" line names the server to connect to
    private static final Pattern REMOTE = Pattern.compile("(?m)^\\s*remote\\s+\\S+\\s+\\d+\\s*$");

    private static final ArrayList<String> excludedPackages = new ArrayList<>();

    public static void startVpn(ArrayList<Apps> excludedApps, Context context, String config, String name,
                                String user, String pass) throws RemoteException {
        excludedPackages.clear();
        for (Apps app : excludedApps) {
            excludedPackages.add(app.getPackageName());
        }
        OpenVPNService.start(context);
        OpenVPNService.sendState("AUTH");
        OpenVPNService.sendState("WAIT");
        if (config != null && REMOTE.matcher(config).find()
                && user != null && !user.isEmpty() && pass != null && !pass.isEmpty()) {
            OpenVPNService.sendState("CONNECTED");
        } else {
            OpenVPNService.stop();
        }
    }

    /** Package names of the apps kept out of the tunnel by the last start. */
    public static List<String> getExcludedPackages() {
        return new ArrayList<>(excludedPackages);
    }
}
