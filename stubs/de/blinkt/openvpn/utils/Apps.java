// Stand-in for the OpenVPN engine's app entry (de.blinkt.openvpn.utils.Apps): an app kept out of the tunnel.
package de.blinkt.openvpn.utils;

public class Apps {

    private String name;
    private String packageName;

    public Apps() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
