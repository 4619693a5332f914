package io.velvato.model;

import android.graphics.drawable.Drawable;

/**
 * A launcher app in the allowed-apps list. allowed is false when the app is excluded from the
 * tunnel.
 */
public class Apps {

    private String name;
    private Drawable appIcon;
    private String packageName;
    private boolean allowed;

    public Apps(String name, Drawable appIcon, String packageName, boolean allowed) {
        this.name = name;
        this.appIcon = appIcon;
        this.packageName = packageName;
        this.allowed = allowed;
    }

    public String getName() {
        return name;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean getAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }
}
