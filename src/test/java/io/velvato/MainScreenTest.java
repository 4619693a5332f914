/*
 * Checks the main screen's account panel, notice banner, server picker and drawer against the
 * backend server and the static Utils fields. The three package-level helpers read a view's text,
 * read a dialog's message view and perform a click; ConnectionTest imports them statically. Panel
 * rules are tested by setting Utils fields and cycling pause and resume. Changes driven by the
 * server are tested by editing an account on the server and waiting for the panel to show them.
 */
package io.velvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.bravirel.android.R;
import com.google.android.material.navigation.NavigationView;
import com.zoyi.channel.plugin.android.ChannelIO;

import io.velvato.dialog.SimpleAlertDialog;
import io.velvato.ui.main.MainActivity;
import io.velvato.ui.server.SelectServerActivity;
import io.velvato.ui.userinfo.UserInfoActivity;
import io.velvato.utils.Utils;

import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Casts without checking, so the id must name a TextView in the activity's current layout or
     * the cast throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the view with id message, which the tests use to get SimpleAlertDialog text; a dialog
     * without that view would throw here.
     */
    static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void accountPanelShowsAccountNoticeAndReportRefresh() {
        // The notice is set before the screen opens so that the first report carries it; the
        // finally block clears it so other tests start with no notice.
        server.setNotice(7, "Maintenance tonight", "Maintenance tonight", "https://notice.example/7");
        try {
            MainActivity main = openMain("panel1");
            BackendServer.Account a = server.accounts.get("panel1");
            assertEquals(main.getString(R.string.user_free), text(main, R.id.tv_membership));
            assertEquals(DateTimeFormatter.ofPattern("yyyy/MM/dd").format(a.lastdate), text(main, R.id.tv_expire_date));
            assertEquals("0M", text(main, R.id.tv_used_amount));
            assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notice).getVisibility());
            assertEquals("Maintenance tonight", text(main, R.id.tv_notice));

            click(main, R.id.ll_notice);
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://notice.example/7", browser.getDataString());

            click(main, R.id.iv_close_notice);
            assertEquals(View.GONE, main.findViewById(R.id.ll_notice).getVisibility());

            // 2000 and 560 add up to 2560, the same figure that renders below as 2.50G (2560 /
            // 1024 = 2.5); hyid 3 is expected to show as premium. The notice closed above must
            // stay hidden after this report.
            a.hyid = 3;
            a.indate = 2000;
            a.toutdate = 560;
            main.count = 11;
            idleUntil(() -> text(main, R.id.tv_used_amount).equals("2.50G"));
            assertEquals(main.getString(R.string.user_premium), text(main, R.id.tv_membership));
            assertEquals(View.GONE, main.findViewById(R.id.ll_notice).getVisibility());
        } finally {
            server.setNotice(0, "", "", "");
        }
    }

    @Test
    public void accountPanelRules() {
        ActivityController<MainActivity> c = openMainController("rules1");
        MainActivity main = c.get();
        View notice = main.findViewById(R.id.ll_notice);
        assertEquals(View.GONE, notice.getVisibility());

        // a report without a notice still refreshes the panel; one that fails is resent to each
        // fallback server once
        server.accounts.get("rules1").hyid = 2;
        main.count = 11;
        idleUntil(() -> text(main, R.id.tv_membership).equals(main.getString(R.string.user_basic)));
        // With checkuser.php failing, offMachine reaches 5 and still reads 5 after a further 300
        // ms of wall time, so no more resends follow.
        server.failing.add("checkuser.php");
        main.count = 11;
        idleUntil(() -> offMachine.size() == 5);
        long later = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > later);
        assertEquals(5, offMachine.size());

        Utils.noticeContentEn = "Notice five";
        Utils.noticeID = 5;
        // With noticeID at 5, a stored id of 6 or 5 keeps the banner hidden while 4 shows it, so
        // the banner appears only when the stored id is below the current one.
        for (String stored : new String[] {"6", "5"}) {
            Utils.setStringByKey(app, stored, "noticeId");
            c.pause().resume();
            assertEquals(stored, View.GONE, notice.getVisibility());
        }
        Utils.setStringByKey(app, "4", "noticeId");
        c.pause().resume();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Notice five", text(main, R.id.tv_notice));

        // Pairs each level with its expected label: 4 and 9 give VIP, 3 gives premium, 2 gives
        // basic, and 1 and 0 give free. Pause and resume make the screen apply the new Utils
        // value.
        int[] levels = {4, 9, 2, 3, 1, 0};
        int[] labels = {R.string.user_vip, R.string.user_vip, R.string.user_basic, R.string.user_premium,
                R.string.user_free, R.string.user_free};
        for (int i = 0; i < levels.length; i++) {
            Utils.userLevel = levels[i];
            c.pause().resume();
            assertEquals("level " + levels[i], main.getString(labels[i]), text(main, R.id.tv_membership));
        }

        // 1024 stays in megabytes as 1024M while 2560 becomes 2.50G. A dash-separated date with a
        // time shows as 2031/02/03, but a date already in slash form shows as empty.
        Utils.userUsedDataAmount = 1024;
        Utils.userExpireDate = "2031-02-03 04:05:06";
        c.pause().resume();
        assertEquals("1024M", text(main, R.id.tv_used_amount));
        assertEquals("2031/02/03", text(main, R.id.tv_expire_date));
        Utils.userUsedDataAmount = 2560;
        Utils.userExpireDate = "2031/02/03";
        c.pause().resume();
        assertEquals("2.50G", text(main, R.id.tv_used_amount));
        assertEquals("", text(main, R.id.tv_expire_date));
    }

    @Test
    public void pickServerShowsItOnMainAndIsLockedWhileConnected() {
        ActivityController<MainActivity> c = openMainController("pick1");
        MainActivity main = c.get();
        click(main, R.id.ll_select_server);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Main is paused while the picker runs and resumed afterwards, so the resume refreshes the
        // server name and protocol it shows.
        c.pause();
        SelectServerActivity select = Robolectric.buildActivity(SelectServerActivity.class, intent).setup().get();
        RecyclerView rv = select.findViewById(R.id.rv_server);
        // Measured and laid out at 1080 by 1920 so that the view holders exist; without a layout
        // pass, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        int row = 0;
        // Finds the position of the server named Frankfurt 1 in Utils.ServerList, which is the
        // adapter position clicked below.
        while (!Utils.ServerList.get(row).getName().equals("Frankfurt 1")) {
            row++;
        }
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(select.isFinishing());
        c.resume();
        assertEquals("Frankfurt 1", text(main, R.id.tv_server_name));
        assertEquals("OpenVPN", text(main, R.id.tv_server_protocol));

        click(main, R.id.button_start);
        idleUntil(() -> text(main, R.id.text_connect_off).equals(main.getString(R.string.str_connected)));
        assertEquals("Frankfurt 1", Utils.selectedServer.getName());
        // While connected, the picker is refused with a toast and no activity starts.
        click(main, R.id.ll_select_server);
        assertEquals(main.getString(R.string.str_select_server_notice), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void drawerItems() {
        MainActivity main = openMain("drawer1");
        NavigationView nav = main.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.button_channel_talk, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        nav.getMenu().performIdentifierAction(R.id.button_payment, 0);
        Dialog licensed = ShadowDialog.getLatestDialog();
        assertTrue(licensed instanceof SimpleAlertDialog);
        assertEquals(main.getString(R.string.text_already_item_alert), message(licensed));
        assertNull(shadowOf(main).getNextStartedActivity());

        nav.getMenu().performIdentifierAction(R.id.button_userinfo, 0);
        assertEquals(UserInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logout from the drawer must shut down the ChannelIO session that was booted while the
        // main screen was open.
        assertTrue(ChannelIO.isBooted());
        nav.getMenu().performIdentifierAction(R.id.button_logout, 0);
        assertFalse(ChannelIO.isBooted());
    }

    @Test
    public void chatButtonOpensMessenger() {
        MainActivity main = openMain("chat1");
        click(main, R.id.ll_chat);
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat instanceof AlertDialog);
        assertTrue(chat.isShowing());
    }
}
