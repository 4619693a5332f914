/*
 * Drives the main screen through full VPN sessions against the BackendServer held by AppTestBase,
 * on both the OpenVPN and IKEv2 paths. Each test opens the main screen for its own account, picks
 * a server by protocol and presses the start button. It then polls with idleUntil or advances the
 * main looper clock, because the app finishes its work on later looper turns. Shared state lives
 * in static Utils fields and in the server's maps and failing set, which the tests change to steer
 * the next backend reply.
 */
package io.velvato;

import static android.os.Looper.getMainLooper;
import static io.velvato.MainScreenTest.click;
import static io.velvato.MainScreenTest.message;
import static io.velvato.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.BackendServer;

import com.bravirel.android.R;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;

import io.velvato.dialog.SimpleAlertDialog;
import io.velvato.logic.CharonEngine;
import io.velvato.logic.VpnStateService;
import io.velvato.model.Apps;
import io.velvato.model.Server;
import io.velvato.sqlite.SQLiteDBHelper;
import io.velvato.ui.VpnProfileControlActivity;
import io.velvato.ui.intro.IntroActivity;
import io.velvato.ui.main.MainActivity;
import io.velvato.ui.purchase.SubscriptionActivity;
import io.velvato.utils.Utils;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class ConnectionTest extends AppTestBase {

    /**
     * Saves one app row before connecting. The tests later expect com.example.mail among the
     * tunnel's excluded packages, so a row in this table keeps that app out of the VPN.
     */
    private MainActivity main(String name, String protocol) {
        MainActivity main = openMain(name);
        new SQLiteDBHelper(main).saveAllowedApp(new Apps("Mail", null, "com.example.mail", false));
        select(protocol);
        return main;
    }

    /**
     * Takes the first server in Utils.ServerList whose protocol matches exactly; if none matches,
     * Utils.selectedServer keeps whatever it held before.
     */
    private static void select(String protocol) {
        for (Server s : Utils.ServerList) {
            if (s.getProtocol().equals(protocol)) {
                Utils.selectedServer = s;
                break;
            }
        }
    }

    /**
     * Compares the status label text_connect_off with the resolved string, so this waits for a
     * state such as connected rather than for a fixed delay.
     */
    private void idleUntilScreen(MainActivity main, int state) {
        idleUntil(() -> text(main, R.id.text_connect_off).equals(main.getString(state)));
    }

    private void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Both conditions are needed because the latest dialog may still be an earlier one, or may be
     * built but not yet shown.
     */
    private SimpleAlertDialog alert() {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (SimpleAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void openVpnConnectsAndDisconnects() {
        MainActivity main = main("ovpn1", "OpenVPN");
        Intent prepare = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result makes VpnService.prepare report that permission is needed, so
        // the start press must first launch the permission screen for a result.
        ShadowVpnService.setPrepareResult(prepare);
        click(main, R.id.button_start);
        idleUntil(() -> {
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            return started != null && started.requestCode == 1;
        });
        assertFalse(Utils.IS_CONNECTED);
        // Cleared before the result is delivered so that the next prepare call reports permission
        // granted and the connect goes ahead.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(prepare, Activity.RESULT_OK, null);
        idleUntilScreen(main, R.string.str_connected);
        idleFor(1);
        assertEquals("CONNECTED", OpenVPNService.getStatus());
        assertEquals(List.of("com.example.mail"), OpenVpnApi.getExcludedPackages());

        // The tests set count to 11 each time they next wait for a change on the server side; here
        // the server must come to list ovpn1 as connected.
        main.count = 11;
        idleUntil(() -> server.connections.containsKey("ovpn1"));

        click(main, R.id.button_start);
        shadowOf(getMainLooper()).idle();
        // Disconnecting shows after a single idle; the label reaches disconnected and the OpenVPN
        // status clears only after 1.5 s of looper time.
        assertEquals(main.getString(R.string.str_disconnecting), text(main, R.id.text_connect_off));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(main.getString(R.string.str_disconnected), text(main, R.id.text_connect_off));
        assertNull(OpenVPNService.getStatus());
        idleUntil(() -> !server.connections.containsKey("ovpn1"));

        // With checkserver.php failing, the press ends in the connect-failed toast and the label
        // stays disconnected; offMachine reaches 5, the same count MainScreenTest expects when
        // checkuser.php fails.
        server.failing.add("checkserver.php");
        click(main, R.id.button_start);
        idleUntilToast(main.getString(R.string.error_connect_failed));
        assertEquals(5, offMachine.size());
        assertEquals(main.getString(R.string.str_disconnected), text(main, R.id.text_connect_off));
    }

    @Test
    public void ikev2ConnectsCountsTimeAndDisconnects() {
        MainActivity main = main("ike1", "IKEv2");
        // The listener is registered before the press so every change is captured; exactly
        // CONNECTING then CONNECTED must be recorded.
        List<VpnStateService.State> states = new ArrayList<>();
        vpnStateService.registerListener(() -> states.add(vpnStateService.getState()));
        click(main, R.id.button_start);
        nextActivity(main, VpnProfileControlActivity.class);
        idleUntilScreen(main, R.string.str_connected);
        idleFor(1);
        assertEquals(List.of(VpnStateService.State.CONNECTING, VpnStateService.State.CONNECTED), states);
        assertEquals("vpn2.example", vpnStateService.getProfile().getGateway());
        assertEquals(List.of("com.example.mail"), CharonEngine.getExcludedPackages());
        // The timer must read between one and nine seconds, so it has started counting but is
        // still under ten within this wait.
        idleUntil(() -> text(main, R.id.tv_connected_time).matches("00:00:0[1-9]"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_connected_time).getVisibility());

        click(main, R.id.button_start);
        idleUntilScreen(main, R.string.str_disconnected);
        assertEquals(VpnStateService.State.DISABLED, vpnStateService.getState());

        // Clearing the rows before reconnecting shows that the excluded list is read again at each
        // connect and not kept from the first session.
        new SQLiteDBHelper(main).deleteAllApps();
        click(main, R.id.button_start);
        nextActivity(main, VpnProfileControlActivity.class);
        idleUntilScreen(main, R.string.str_connected);
        assertEquals(List.of(), CharonEngine.getExcludedPackages());
    }

    @Test
    public void mainScreenFollowsIkev2BeforeBindAfterRecreateAndNotAfterDestroy() {
        storeAccount("life1");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        // started short of the looper turn that delivers the bind
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                shadowOf(intro).getNextStartedActivity()).create().start().resume();
        // The bind has not been delivered yet, so round 0 runs before it arrives and round 1 runs
        // on the instance that recreate produced.
        assertNull(Utils.ikev2Service);
        for (int round = 0; round < 2; round++) {
            MainActivity main = c.get();
            // c.get() is read again in each round because recreate replaces the activity instance.
            main.stopGlobalTimer();
            select("IKEv2");
            click(main, R.id.button_start);
            nextActivity(main, VpnProfileControlActivity.class);
            idleUntilScreen(main, R.string.str_connected);
            click(main, R.id.button_start);
            idleUntilScreen(main, R.string.str_disconnected);
            c.recreate();
        }
        MainActivity main = c.get();
        shadowOf(getMainLooper()).idle();
        // After destroy, a NONETWORK broadcast must leave the old instance's label at
        // disconnected, so a destroyed screen no longer follows connection broadcasts.
        c.pause().stop().destroy();
        Intent state = new Intent("connectionState").putExtra("state", "NONETWORK");
        LocalBroadcastManager.getInstance(app).sendBroadcast(state);
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.str_disconnected), text(main, R.id.text_connect_off));
    }

    @Test
    public void accountInUseElsewhereForcesConnection() {
        MainActivity main = main("busy1", "OpenVPN");
        // Marks the account as connected from another address; the dialog that follows must quote
        // that address, and confirming it clears that entry before this device connects.
        server.connections.put("busy1", "198.51.100.7");
        click(main, R.id.button_start);
        SimpleAlertDialog dialog = alert();
        assertTrue(message(dialog).contains("198.51.100.7"));

        dialog.findViewById(R.id.button_confrim).performClick();
        idleUntil(() -> !server.connections.containsKey("busy1"));
        idleUntilScreen(main, R.string.str_connected);

        server.connections.put("busy1", "198.51.100.7");
        main.count = 11;
        idleUntil(() -> "127.0.0.1".equals(server.connections.get("busy1")));
    }

    @Test
    public void noTunnelFallsBackToEmergencyServersThenFails() {
        // The list is copied so that the finally block can restore the original servers for later
        // tests.
        List<BackendServer.Server> saved = new ArrayList<>(server.servers);
        try {
            // Each server is rebuilt with the same id, name, country, protocol and emergency flag
            // but an empty ip and config, so no listed server can carry a tunnel.
            for (int i = 0; i < saved.size(); i++) {
                BackendServer.Server s = new BackendServer.Server();
                s.id = saved.get(i).id;
                s.ipname = saved.get(i).ipname;
                s.country = saved.get(i).country;
                s.protocol = saved.get(i).protocol;
                s.emergency = saved.get(i).emergency;
                s.ip = s.config = "";
                server.servers.set(i, s);
            }
            MainActivity main = main("nonet1", "");
            click(main, R.id.button_start);
            // After 11 s the first failure toast appears and the screen switches to Emergency
            // IKEv2, which starts the profile activity. Another 11 s brings the second toast and a
            // move to Emergency OpenVPN, with the final toast still absent. A last 11 s brings
            // that toast, the disconnected label and a visible start button.
            idleUntilScreen(main, R.string.str_connecting);
            idleFor(11);
            idleUntilToast(main.getString(R.string.error_connect_failed1));
            assertEquals("Emergency IKEv2", text(main, R.id.tv_server_name));
            nextActivity(main, VpnProfileControlActivity.class);
            idleFor(11);
            idleUntilToast(main.getString(R.string.error_connect_failed2));
            idleFor(1);
            assertEquals("Emergency OpenVPN", text(main, R.id.tv_server_name));
            assertFalse(ShadowToast.showedToast(main.getString(R.string.error_connect_failed)));
            idleFor(11);
            assertEquals(main.getString(R.string.error_connect_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(main.getString(R.string.str_disconnected), text(main, R.id.text_connect_off));
            assertEquals(View.VISIBLE, main.findViewById(R.id.button_start).getVisibility());

            // Reset so that the final check sees only this attempt. With emservers.php failing
            // there is no emergency step, and the first timeout ends in the generic failure.
            ShadowToast.reset();
            server.failing.add("emservers.php");
            click(main, R.id.button_start);
            idleUntilScreen(main, R.string.str_connecting);
            idleFor(11);
            idleUntilToast(main.getString(R.string.error_connect_failed));
            assertEquals(main.getString(R.string.str_disconnected), text(main, R.id.text_connect_off));
        } finally {
            server.servers.clear();
            server.servers.addAll(saved);
        }
    }

    @Test
    public void expiredAccountLeadsToSubscription() {
        MainActivity main = main("late1", "OpenVPN");
        LocalDateTime past = LocalDateTime.now().minusDays(1);
        // Setting lastdate to yesterday and waiting for that date in yyyy/MM/dd proves the report
        // reached the panel before the start press.
        server.accounts.get("late1").lastdate = past;
        main.count = 11;
        idleUntil(() -> text(main, R.id.tv_expire_date).equals(DateTimeFormatter.ofPattern("yyyy/MM/dd").format(past)));

        click(main, R.id.button_start);
        SimpleAlertDialog dialog = alert();
        assertEquals(main.getString(R.string.error_expired), message(dialog));
        dialog.findViewById(R.id.button_confrim).performClick();
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedStopEndsTunnelWithDialog() {
        MainActivity main = main("stop1", "OpenVPN");
        click(main, R.id.button_start);
        idleUntilScreen(main, R.string.str_connected);
        idleFor(1);
        // forcestop is set on the server while connected; after the next report the force-stop
        // alert must show, with the tunnel down and no OpenVPN status left.
        server.accounts.get("stop1").forcestop = 1;
        main.count = 11;
        assertEquals(main.getString(R.string.error_force_stop), message(alert()));
        assertEquals(main.getString(R.string.str_disconnected), text(main, R.id.text_connect_off));
        assertNull(OpenVPNService.getStatus());
    }
}
