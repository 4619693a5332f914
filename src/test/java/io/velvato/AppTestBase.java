package io.velvato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import io.velvato.logic.VpnStateService;
import io.velvato.rest.RestService;
import io.velvato.ui.intro.IntroActivity;
import io.velvato.ui.main.MainActivity;
import io.velvato.utils.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Runs the app against the backend stand-in on a free local port, with the app's base URLs pointed
 * at it, and the IKEv2 state service bound the way a phone binds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // Retrofit picks its platform from java.vm.name: look like a phone so callbacks reach the main thread
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected static BackendServer server;
    /** Addresses off this machine that the app tried (the fallback chain's): refused, never reached. */
    protected static final List<String> offMachine = new CopyOnWriteArrayList<>();
    protected Application app;
    protected VpnStateService vpnStateService;

    @Before
    public void startBackend() throws Exception {
        // -Dvelvato.baseUrl points the app at a backend already running; else one starts in-process
        String baseUrl = System.getProperty("velvato.baseUrl");
        if (baseUrl == null) {
            if (server == null) {
                server = BackendServer.start(0);
            }
            baseUrl = server.baseUrl();
        }
        if (server != null) {
            server.failing.clear();
        }
        offMachine.clear();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (List.of("127.0.0.1", "localhost").contains(uri.getHost())) {
                    return List.of(Proxy.NO_PROXY);
                }
                offMachine.add(uri.getScheme() + "://" + uri.getHost());
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        Utils.BASE_URL = baseUrl;
        RestService.BASE_URL = baseUrl;
        app = RuntimeEnvironment.getApplication();
        vpnStateService = Robolectric.setupService(VpnStateService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, VpnStateService.class),
                new ComponentName(app, VpnStateService.class),
                vpnStateService.onBind(null));
        ShadowVpnService.setPrepareResult(null);
        Utils.ikev2Service = null;
        Utils.IS_CONNECTED = false;
        Utils.selectedServer = null;
        Utils.userStatus = 0;
        Utils.userForceStop = 0;
        Utils.noticeContentEn = "";
        Utils.emIKEv2Server = null;
        Utils.emOpenVPNServer = null;
    }

    @After
    public void stopTimers() {
        if (MainActivity.globalTimer != null) {
            MainActivity.globalTimer.cancel();
            MainActivity.globalTimer = null;
        }
    }

    /** Idles the main looper while background requests finish, until the condition holds (at most 10 s). */
    protected void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next activity that the given one starts, and creates it. */
    protected <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        idleUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    protected <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    protected void idleUntilToast(String text) {
        idleUntil(() -> ShadowToast.showedToast(text));
    }

    /** Adds a new account and keeps its credentials the way the app keeps them after signing in. */
    protected void storeAccount(String name) {
        server.addAccount(name, "pw-" + name, name + "@mail.example");
        Utils.setStringByKey(app, name, "username");
        Utils.setStringByKey(app, "pw-" + name, "password");
    }

    /** Signs in as a new account the way the app keeps it, and opens the main screen. */
    protected ActivityController<MainActivity> openMainController(String name) {
        storeAccount(name);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        ActivityController<MainActivity> main = nextController(intro.get(), MainActivity.class);
        idleUntil(() -> Utils.ikev2Service != null);
        return main;
    }

    protected MainActivity openMain(String name) {
        return openMainController(name).get();
    }
}
