package io.velvato.model;

/**
 * One VPN server of the server list. For IKEv2 servers config holds the address, for OpenVPN
 * servers it holds the config text.
 */
public class Server {

    private int id;
    private String name;
    private String ip;
    private String country;
    private String config;
    private String protocol;
    private boolean selected;

    public Server(int id, String name, String ip, String country, String config, String protocol, boolean selected) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.country = country;
        this.config = config;
        this.protocol = protocol;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public String getCountry() {
        return country;
    }

    public String getConfig() {
        return config;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
