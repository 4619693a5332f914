package io.velvato;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravirel.android.R;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import io.velvato.adapter.data.VpnServerItem;
import io.velvato.dialog.ServerlistDialog;
import io.velvato.logic.imc.attributes.DeviceIdAttribute;
import io.velvato.logic.imc.collectors.SettingsCollector;
import io.velvato.model.Server;
import io.velvato.network.HttpCall;
import io.velvato.network.HttpRequest;
import io.velvato.rest.data.response.GetServerListResponse;
import io.velvato.ui.server.SelectServerActivity;
import io.velvato.ui.support.SupportActivity;
import io.velvato.utils.Utils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ComponentsTest extends AppTestBase {

    private static final String SERVERS = "{'result':200,'data':["
            + "{'name':'Seoul','hostdomain':'kr1.example','is_active':1,'is_status':1,'country':'kr'},"
            + "{'name':'Tokyo','hostdomain':'jp1.example','is_active':1,'is_status':0,'country':'JP'},"
            + "{'name':'Paris','hostdomain':'fr1.example','is_active':0,'is_status':1,'country':'fr'}]}";

    private final ArrayList<Server> serverList = Utils.ServerList;

    @After
    public void restoreServerList() {
        Utils.ServerList = serverList;
    }

    private RecyclerView serverDialog(VpnServerItem selection, ServerlistDialog[] shown) {
        List<GetServerListResponse.VpnServer> servers =
                new Gson().fromJson(SERVERS.replace('\'', '"'), GetServerListResponse.class).getData();
        Activity host = Robolectric.buildActivity(SupportActivity.class).setup().get();
        shown[0] = new ServerlistDialog(host, servers, selection);
        shown[0].show();
        shadowOf(Looper.getMainLooper()).idle();
        return shown[0].findViewById(R.id.server_list_view);
    }

    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> column(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(rv, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private List<Integer> checkedRows(VpnServerItem selection) {
        RecyclerView rv = serverDialog(selection, new ServerlistDialog[1]);
        List<Integer> checked = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (row(rv, i).findViewById(R.id.icon_check).getVisibility() == View.VISIBLE) {
                checked.add(i);
            }
        }
        return checked;
    }

    private static VpnServerItem selected(String hostdomain) {
        return new VpnServerItem(true, "picked", hostdomain, "", 1, 1, "kr", null, "");
    }

    @Test
    public void serverDialogListsAutoMatchFirstAndPicksActiveRow() {
        ServerlistDialog[] dialog = new ServerlistDialog[1];
        RecyclerView rv = serverDialog(null, dialog);
        assertTrue(rv.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(List.of("서버 자동매치", "Seoul", "Tokyo", "Paris"), column(rv, R.id.server_name));
        assertEquals(List.of("사용가능", "사용가능", "점검중", "점검중"), column(rv, R.id.server_status));

        List<VpnServerItem> picked = new ArrayList<>();
        dialog[0].serverlistDialogListener = picked::add;
        row(rv, 2).performClick();
        row(rv, 3).performClick();
        assertTrue(picked.isEmpty());
        assertTrue(dialog[0].isShowing());
        row(rv, 1).performClick();
        assertEquals("kr1.example", picked.get(0).getHostdomain());
        assertFalse(dialog[0].isShowing());
    }

    @Test
    public void serverDialogCheckedRowFollowsSelection() {
        assertEquals(List.of(0), checkedRows(null));
        assertEquals(List.of(2), checkedRows(selected("jp1.example")));
        assertEquals(List.of(), checkedRows(selected("gone.example")));
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void serverRowsShowFlagsByCountryAndSelection() {
        Utils.ServerList = new ArrayList<>(List.of(
                new Server(0, "auto", "", "krkr", "", "", false),
                new Server(3, "Frankfurt 1", "vpn3.example", "usde", "", "OpenVPN", true),
                new Server(2, "Tokyo 1", "vpn2.example", "jp", "", "IKEv2", false),
                new Server(9, "Nowhere", "vpn9.example", "zz", "", "IKEv2", false)));
        RecyclerView rv = Robolectric.buildActivity(SelectServerActivity.class).setup().get().findViewById(R.id.rv_server);
        shadowOf(Looper.getMainLooper()).idle();
        int[][] expected = {
                {R.drawable.m_flag_usa, R.drawable.m_flag_germany, R.drawable.selected_server_style},
                {R.drawable.m_flag_japan, 0, R.drawable.server_style},
                {R.drawable.m_flag_korea, 0, R.drawable.server_style}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(rv, i + 1);
            ImageView second = row.findViewById(R.id.iv_flag2);
            assertEquals(expected[i][0], resId(((ImageView) row.findViewById(R.id.iconImg)).getDrawable()));
            assertEquals(expected[i][1] == 0 ? View.GONE : View.VISIBLE, second.getVisibility());
            if (expected[i][1] != 0) {
                assertEquals(expected[i][1], resId(second.getDrawable()));
            }
            assertEquals(expected[i][2], resId(row.findViewById(R.id.serverItemLayout).getBackground()));
        }
    }

    @Test
    public void httpGetSendsParamsAsEncodedQuery() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + ex.getRequestURI().getRawQuery());
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes(UTF_8));
            ex.close();
        });
        http.start();
        try {
            HttpCall call = new HttpCall();
            call.setMethodtype(1);
            call.setUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/api/x.php");
            call.setParams(new HashMap<>(Map.of("user name", "Mié & co", "id", "7")));
            List<String> replies = new CopyOnWriteArrayList<>();
            new HttpRequest() {
                @Override
                public void onResponse(String response) {
                    replies.add(response);
                }
            }.execute(call);
            idleUntil(() -> !replies.isEmpty());
            assertEquals(List.of("ok"), replies);
            String[] request = seen.get(0).split(" ");
            assertEquals("GET /api/x.php", request[0] + " " + request[1]);
            assertEquals(Set.of("user+name=Mi%C3%A9+%26+co", "id=7"), Set.of(request[2].split("&")));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void serverUrlChainMovesToNextHost() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        List<String> chain = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            activity.getServerUrl();
            chain.add(Utils.BASE_URL);
        }
        assertEquals(List.of("https://api3.example/", "https://api2.example/", "https://api4.example/",
                "https://api5.example/", "https://203.0.113.10/", "https://api3.example/"), chain);
    }

    @Test
    public void settingsMeasurementEncodesPresentSettingsOnly() {
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putString(resolver, "android_id", "a1");
        Settings.System.putString(resolver, "next_alarm_formatted", "Mié 7:00");
        byte[] encoding = new SettingsCollector(app, new String[] {"ANDROID_ID", "no_such_setting", "next_alarm_formatted"})
                .getMeasurement().getEncoding();
        assertArrayEquals(("\0\nANDROID_ID\0\2a1\0\u0014next_alarm_formatted\0\u0009Mi\u00c3\u00a9 7:00").getBytes(ISO_8859_1),
                encoding);
        assertNull(new SettingsCollector(app, null).getMeasurement());
        assertNull(new SettingsCollector(app, new String[0]).getMeasurement());
        DeviceIdAttribute device = new DeviceIdAttribute();
        device.setDeviceId("dev-42");
        assertArrayEquals("dev-42".getBytes(UTF_8), device.getEncoding());
    }
}
