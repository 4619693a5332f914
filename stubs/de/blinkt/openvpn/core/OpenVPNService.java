// Stand-in for the OpenVPN engine's service (de.blinkt.openvpn.core.OpenVPNService). It reports the
// engine's states the way the app listens: a local broadcast "connectionState" with extra "state",
// posted on the main looper.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OpenVPNService {

    // set while a start is in force, null when stopped
    private static Context context;
    // last state reported, null when none
    private static String status;

    public OpenVPNService() {
    }

    public static void start(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Reports DISCONNECTED once when a start is in force. */
    public static void stop() {
        if (context != null) {
            sendState("DISCONNECTED");
            context = null;
        }
    }

    public static void sendState(final String state) {
        final Context ctx = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                status = state;
                Intent intent = new Intent("connectionState");
                intent.putExtra("state", state);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
            }
        });
    }

    public static void setDefaultStatus() {
        status = null;
    }

    /** The last state reported, null after setDefaultStatus. */
    public static String getStatus() {
        return status;
    }
}
