package io.velvato.adapter.data;

/**
 * One row of the server-list dialog. isActive and isStatus are 1 when the server can be picked.
 */
public class VpnServerItem {

    private boolean checked;
    private String name;
    private String hostdomain;
    private String hostip;
    private int isActive;
    private int isStatus;
    private String country;
    private Object pdName;
    private String telecom;

    public VpnServerItem() {
    }

    public VpnServerItem(boolean checked, String name, String hostdomain, String hostip, int isActive, int isStatus,
                         String country, Object pdName, String telecom) {
        this.checked = checked;
        this.name = name;
        this.hostdomain = hostdomain;
        this.hostip = hostip;
        this.isActive = isActive;
        this.isStatus = isStatus;
        this.country = country;
        this.pdName = pdName;
        this.telecom = telecom;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHostdomain() {
        return hostdomain;
    }

    public void setHostdomain(String hostdomain) {
        this.hostdomain = hostdomain;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsStatus() {
        return isStatus;
    }

    public void setIsStatus(int isStatus) {
        this.isStatus = isStatus;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
