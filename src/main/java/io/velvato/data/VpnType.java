package io.velvato.data;

/**
 * Kind of VPN a profile connects with. IKEv2 with EAP (user name and password) is the only one.
 */
public enum VpnType {
    IKEV2_EAP
}
