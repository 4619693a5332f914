/*
 * Tests the settings screen, the allowed apps screen with its SQLite table, and the support form.
 * The allowed apps tests register launcher apps with the package manager and read the list back
 * through the RecyclerView rows. A row in the table marks that app as excluded from the tunnel,
 * and excluded() reads those rows as package/name strings. Static Utils fields that a test changes
 * are put back after it, because they outlive each test instance.
 */
package io.velvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.bravirel.android.R;

import de.blinkt.openvpn.utils.Apps;

import io.velvato.sqlite.SQLiteDBHelper;
import io.velvato.ui.allowapp.AllowAppActivity;
import io.velvato.ui.login.LoginActivity;
import io.velvato.ui.main.MainActivity;
import io.velvato.ui.privacy.ConditionActivity;
import io.velvato.ui.privacy.PrivacyActivity;
import io.velvato.ui.setting.SettingActivity;
import io.velvato.ui.support.SupportActivity;
import io.velvato.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    /**
     * Captured at construction; JUnit builds a new instance for each test, so these hold the
     * values from before that test ran.
     */
    private final int userId = Utils.userID;
    private final String userName = Utils.userName;

    @After
    public void resetStatics() {
        // Update and logout flags go back to false, and the user id and name go back to the
        // captured values, so no test sees another test's changes.
        Utils.IS_UPDATE = false;
        Utils._isLogout = false;
        Utils.userID = userId;
        Utils.userName = userName;
    }

    private SettingActivity settings(String name) {
        MainActivity main = openMain(name);
        main.findViewById(R.id.iv_setting).performClick();
        return nextActivity(main, SettingActivity.class);
    }

    /**
     * Idles after the click and returns the next started intent, or null when the click starts
     * nothing; the tests use null to show a refused action.
     */
    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Idles before reading the latest dialog so that the dialog built by this click is the one
     * returned.
     */
    private Dialog download(Activity a) {
        a.findViewById(R.id.ll_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void settingsShowAccountAndOpenEachPage() {
        SettingActivity s = settings("set1");
        assertEquals("set1", text(s, R.id.tv_username));
        assertEquals("Version 2.0.0", text(s, R.id.tv_version));

        // With an update pending, the dialog shows all three buttons: confirm opens the store and
        // the first cancel opens the download page under BASE_URL. Without an update, it shows
        // only the notice text and hides both cancels.
        Utils.IS_UPDATE = true;
        Dialog update = download(s);
        for (int id : new int[] {R.id.button_confrim, R.id.button_cancel, R.id.button_cancel2}) {
            assertEquals(View.VISIBLE, update.findViewById(id).getVisibility());
        }
        update.findViewById(R.id.button_confrim).performClick();
        assertEquals(Utils.URL_GOOGLE_STORE, shadowOf(s).getNextStartedActivity().getDataString());
        download(s).findViewById(R.id.button_cancel).performClick();
        assertEquals(Utils.BASE_URL + Utils.URL_DOWNLOAD, shadowOf(s).getNextStartedActivity().getDataString());
        Utils.IS_UPDATE = false;
        Dialog notice = download(s);
        assertEquals(s.getString(R.string.text_update_notice),
                ((TextView) notice.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, notice.findViewById(R.id.button_cancel).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.button_cancel2).getVisibility());

        // The manual entry opens BASE_URL plus URL_PRIVACY.
        assertEquals(Utils.BASE_URL + Utils.URL_PRIVACY, click(s, R.id.ll_manual).getDataString());
        s.findViewById(R.id.ll_privacy).performClick();
        assertEquals("https://www.vendor.example/policy/privacy", loaded(nextActivity(s, PrivacyActivity.class)));
        s.findViewById(R.id.ll_terms).performClick();
        assertEquals("https://www.vendor.example/policy/service", loaded(nextActivity(s, ConditionActivity.class)));
        s.findViewById(R.id.ll_support).performClick();
        nextActivity(s, SupportActivity.class);
        // Logout opens the login screen and leaves the stored username empty.
        s.findViewById(R.id.ll_logout).performClick();
        nextActivity(s, LoginActivity.class);
        assertEquals("", Utils.getStringByKey(app, "username"));
    }

    @Test
    public void storeLinksOnlyWhileConnectedAllowedAppsOnlyWhileNot() {
        SettingActivity s = settings("set2");
        for (int id : new int[] {R.id.ll_appstore1, R.id.ll_appstore2}) {
            // Reset on each pass so that the toast checked belongs to this click. While not
            // connected, both store links are refused and the allowed apps screen opens.
            ShadowToast.reset();
            assertNull(click(s, id));
            assertEquals(s.getString(R.string.error_not_connected), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(AllowAppActivity.class.getName(), click(s, R.id.ll_allow_app).getComponent().getClassName());

        // Once connected, the rules swap: the store links open their URLs and the allowed apps
        // screen is refused with its own toast.
        Utils.IS_CONNECTED = true;
        assertEquals(Utils.STORE_URL1, click(s, R.id.ll_appstore1).getDataString());
        assertEquals(Utils.STORE_URL2, click(s, R.id.ll_appstore2).getDataString());
        assertNull(click(s, R.id.ll_allow_app));
        assertEquals(s.getString(R.string.error_allow_app), ShadowToast.getTextOfLatestToast());
    }

    private void launcherApps(String... labels) {
        // Each label becomes a launcher entry under com.example plus the lowercase label, with the
        // label as its non-localized name; Maps becomes com.example.maps.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String label : labels) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + label.toLowerCase();
            info.activityInfo.name = info.activityInfo.packageName + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            info.nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
    }

    private ActivityController<AllowAppActivity> allowApps() {
        // The extra 200 ms of looper time lets the app list load before any rows are read.
        ActivityController<AllowAppActivity> screen = Robolectric.buildActivity(AllowAppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen;
    }

    private static RecyclerView rows(Activity a) {
        // Idles first so that pending adapter changes, such as a new filter, are applied before
        // the caller reads rows.
        RecyclerView rv = a.findViewById(R.id.rv_apps);
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    private static List<String> shown(Activity a) {
        RecyclerView rv = rows(a);
        List<String> names = new ArrayList<>();
        // Reads the label at every adapter position; each position must already have a view
        // holder, or row() gets null and this throws.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(rv, i).findViewById(R.id.tv_allow)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox box(Activity a, int position) {
        return row(rows(a), position).findViewById(R.id.ck_allow);
    }

    private List<String> excluded() {
        List<String> names = new ArrayList<>();
        // Keeps the order in which the helper returns rows;
        // appRowsKeepOrderAndDeleteByPackageAndName checks that this is insertion order.
        for (Apps each : new SQLiteDBHelper(app).getALlApps()) {
            names.add(each.getPackageName() + "/" + each.getName());
        }
        return names;
    }

    @Test
    public void allowedAppsListUntickSelectAllAndSearch() {
        launcherApps("Maps", "Camera", "Alpha");
        AllowAppActivity a = allowApps().get();
        // The three apps come back sorted by label and followed by a UTO row, and every box starts
        // ticked.
        assertEquals(List.of("Alpha", "Camera", "Maps", "UTO"), shown(a));
        assertTrue(box(a, 1).isChecked());

        // Unticking Camera stores its package and name; ticking it again removes the row.
        box(a, 1).performClick();
        assertEquals(List.of("com.example.camera/Camera"), excluded());
        box(a, 1).performClick();
        assertEquals(List.of(), excluded());

        TextView selectAll = a.findViewById(R.id.tv_select_all);
        // The first press unticks all four rows, stores all four and changes the label to select
        // all. The second press ticks them all, empties the table and shows deselect.
        selectAll.performClick();
        assertFalse(box(a, 0).isChecked() || box(a, 3).isChecked());
        assertEquals(4, excluded().size());
        assertEquals(a.getString(R.string.str_select_all), selectAll.getText().toString());
        selectAll.performClick();
        assertEquals(List.of(), excluded());
        assertTrue(box(a, 0).isChecked() && box(a, 2).isChecked());
        assertEquals(a.getString(R.string.str_deselect), selectAll.getText().toString());

        ((EditText) a.findViewById(R.id.et_search)).setText("cam");
        idleUntil(() -> rows(a).getAdapter().getItemCount() == 1);
        assertEquals(List.of("Camera"), shown(a));
    }

    @Test
    public void appFilterTrimsIgnoresCaseAndExclusionSurvivesReopen() {
        launcherApps("Maps", "Gmail", "Alpha");
        ActivityController<AllowAppActivity> screen = allowApps();
        AllowAppActivity a = screen.get();
        EditText search = a.findViewById(R.id.et_search);
        // Spaces are trimmed and case is ignored, so mA matches both Gmail and Maps; clearing the
        // text restores all four rows.
        search.setText("  mA ");
        idleUntil(() -> rows(a).getAdapter().getItemCount() == 2);
        assertEquals(List.of("Gmail", "Maps"), shown(a));
        search.setText("");
        idleUntil(() -> rows(a).getAdapter().getItemCount() == 4);
        assertEquals(List.of("Alpha", "Gmail", "Maps", "UTO"), shown(a));

        // Row 1 is Gmail in the unfiltered list; its exclusion must survive pause and resume and
        // stay in the table.
        box(a, 1).performClick();
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(box(a, 1).isChecked());
        assertEquals(List.of("com.example.gmail/Gmail"), excluded());
    }

    @Test
    public void appRowsKeepOrderAndDeleteByPackageAndName() {
        SQLiteDBHelper db = new SQLiteDBHelper(app);
        // The apostrophe in the name must be stored and matched intact.
        db.saveAllowedApp(new io.velvato.model.Apps("Bob's Maps", null, "com.example.maps", false));
        db.saveAllowedApp(new io.velvato.model.Apps("Camera", null, "com.example.camera", false));
        db.saveAllowedApp(new io.velvato.model.Apps("Alpha", null, "com.example.alpha", false));
        assertEquals(List.of("com.example.maps/Bob's Maps", "com.example.camera/Camera", "com.example.alpha/Alpha"),
                excluded());
        assertTrue(db.checkExist("com.example.maps", "Bob's Maps"));
        // checkExist needs both the package and the name to match a single row.
        assertFalse(db.checkExist("com.example.maps", "Camera"));
        // A package paired with another row's name deletes nothing, so only the exact pair removes
        // the Maps row.
        db.deleteApps("com.example.camera", "Alpha");
        db.deleteApps("com.example.maps", "Bob's Maps");
        assertEquals(List.of("com.example.camera/Camera", "com.example.alpha/Alpha"), excluded());
        db.deleteAllApps();
        assertEquals(List.of(), excluded());
    }

    @Test
    public void supportMessageReachesServerWithUser() {
        BackendServer.Account user = server.addAccount("sup1", "pw-sup1", "sup1@mail.example");
        Utils.userID = user.id;
        Utils.userName = user.name;
        SupportActivity s = Robolectric.buildActivity(SupportActivity.class).setup().get();
        int before = server.supportMessages.size();
        // An empty message shows the error toast and sends nothing to the server.
        s.findViewById(R.id.btn_submit).performClick();
        assertEquals(s.getString(R.string.error_empty_code), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.supportMessages.size());

        ((EditText) s.findViewById(R.id.et_content)).setText("Drops after 5 min & reconnects = 50% · Mié");
        s.findViewById(R.id.btn_submit).performClick();
        idleUntilToast("Submitted successfully");
        BackendServer.Message m = server.lastSupportMessage();
        assertEquals(List.of(String.valueOf(user.id), "sup1", "Drops after 5 min & reconnects = 50% · Mié"),
                List.of(m.userId, m.userName, m.content));

        // With notice.php failing, the latest dialog still closes and the server's message count
        // stays one above where it started.
        server.failing.add("notice.php");
        s.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before + 1, server.supportMessages.size());
    }
}
