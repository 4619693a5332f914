package io.velvato.logic;

import android.app.Application;

/**
 * The app's Application class. Holds the IKEv2 settings the main screen reads.
 */
public class StrongSwanApplication extends Application {

    // MTU given to each new IKEv2 profile
    public static int mtu = 1400;

    // true while the IKEv2 connection is up; VpnStateService keeps it in step
    public static boolean isConnected = false;
}
