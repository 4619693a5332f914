// Stand-in for the support-chat SDK (com.zoyi.channel.plugin.android.ChannelIO). The chat service is
// not rebuilt: once booted, showMessenger shows a plain messenger window; shutdown stops it.
package com.zoyi.channel.plugin.android;

import android.app.Activity;
import android.app.AlertDialog;

import com.zoyi.channel.plugin.android.open.config.BootConfig;

public class ChannelIO {

    // the config booted with, null when not booted
    private static BootConfig bootConfig;

    public static void boot(BootConfig config) {
        bootConfig = config;
    }

    public static void showMessenger(Activity activity) {
        if (bootConfig == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Support chat")
                .setMessage("The support chat is open.")
                .setPositiveButton("Close", null)
                .show();
    }

    public static void shutdown() {
        bootConfig = null;
    }

    public static boolean isBooted() {
        return bootConfig != null;
    }
}
