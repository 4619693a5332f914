package io.velvato.data;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * One IKEv2 connection: where to, with which account, and which apps stay out of the tunnel.
 * Each new profile gets its own random UUID, by which it is stored and looked up.
 */
public class VpnProfile {

    public enum SelectedAppsHandling {
        SELECTED_APPS_DISABLE,
        SELECTED_APPS_EXCLUDE
    }

    private UUID mUUID;
    private String mName, mGateway, mUsername, mPassword;
    private int mFlags;
    private VpnType mVpnType;
    private SortedSet<String> mSelectedApps = new TreeSet<>();
    private SelectedAppsHandling mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;
    // null leaves the MTU to the engine
    private Integer mMTU;

    public VpnProfile() {
        mUUID = UUID.randomUUID();
    }

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID uuid) {
        mUUID = uuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public VpnType getVpnType() {
        return mVpnType;
    }

    public void setVpnType(VpnType vpnType) {
        mVpnType = vpnType;
    }

    public SortedSet<String> getSelectedApps() {
        return mSelectedApps;
    }

    public void setSelectedApps(SortedSet<String> selectedApps) {
        mSelectedApps = selectedApps;
    }

    public SelectedAppsHandling getSelectedAppsHandling() {
        return mSelectedAppsHandling;
    }

    public void setSelectedAppsHandling(SelectedAppsHandling selectedAppsHandling) {
        mSelectedAppsHandling = selectedAppsHandling;
    }

    public Integer getMTU() {
        return mMTU;
    }

    public void setMTU(Integer mtu) {
        mMTU = mtu;
    }
}
