// Stand-in for the OpenVPN engine's worker thread (de.blinkt.openvpn.core.OpenVPNThread): no thread
// runs; stop() ends the stand-in's connection, which reports DISCONNECTED.
package de.blinkt.openvpn.core;

public class OpenVPNThread {

    public OpenVPNThread() {
    }

    public static void stop() {
        OpenVPNService.stop();
    }
}
