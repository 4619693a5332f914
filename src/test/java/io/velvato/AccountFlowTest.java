/*
 * Drives the intro, login, registration and code-check screens end to end against the local
 * backend server that AppTestBase starts, checking which activity each screen opens next, which
 * toasts appear and what ends up in stored preferences and shared Utils fields. Each test builds
 * an activity with Robolectric, types into its fields, clicks, and then idles the main looper
 * until a toast, a dialog or a started activity appears. A backend failure is forced by naming the
 * call in server.failing, and Utils.BASE_URL is then reset because a failed call can leave it on a
 * fallback host.
 */
package io.velvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirel.android.R;

import io.velvato.ui.intro.IntroActivity;
import io.velvato.ui.login.LoginActivity;
import io.velvato.ui.main.MainActivity;
import io.velvato.ui.signup.RegisterActivity;
import io.velvato.ui.verifycode.VerifyCodeActivity;
import io.velvato.utils.AppData;
import io.velvato.utils.Utils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountFlowTest extends AppTestBase {

    @Test
    public void launchSignsInWithStoredCredentialsAndOpensMain() {
        // openMain stores credentials for a new account, launches intro and waits for main, so the
        // first server of the fetched list is already selected and the connection label starts as
        // disconnected.
        MainActivity main = openMain("launch1");
        assertEquals("launch1", Utils.userName);
        assertEquals(Utils.ServerList.get(0), Utils.selectedServer);
        assertEquals(main.getString(R.string.str_disconnected),
                ((TextView) main.findViewById(R.id.text_connect_off)).getText().toString());
    }

    @Test
    public void launchWithoutStoredCredentialsOpensLogin() {
        // An empty stored username counts as no credentials, so intro skips signing in and opens
        // login.
        Utils.setStringByKey(app, "", "username");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals("UTO v2.0.0", ((TextView) intro.findViewById(R.id.txtversion)).getText().toString());
        toLogin(intro);
    }

    @Test
    public void launchTriesEachFallbackServerOnceThenOpensLogin() {
        storeAccount("down1");
        // Failing only one of the three intro calls must make the app try every fallback host
        // once, in order, and then open login; offMachine holds the hosts the proxy selector
        // refused, and it and BASE_URL are reset each round because the previous round ended on a
        // fallback host.
        for (String call : new String[] {"checkversion.php", "login.php", "servers.php"}) {
            server.failing.clear();
            server.failing.add(call);
            offMachine.clear();
            Utils.BASE_URL = server.baseUrl();
            toLogin(Robolectric.buildActivity(IntroActivity.class).setup().get());
            assertEquals(call, List.of("https://api3.example", "https://api2.example", "https://api4.example",
                    "https://api5.example", "https://203.0.113.10"), offMachine);
        }
    }

    @Test
    public void updateDialogOpensStoreOrWebOrIsPutOffForThatVersion() {
        Utils.setStringByKey(app, "", "username");
        // A newest version above the app's own makes intro show the update dialog; the finally
        // block restores it so other tests see no dialog.
        server.newestVersion = "9.1.0";
        try {
            assertView(launchToUpdateDialog(R.id.button_confrim), Utils.URL_GOOGLE_STORE);
            assertView(launchToUpdateDialog(R.id.button_cancel), Utils.BASE_URL + Utils.URL_DOWNLOAD);

            // The third button stores the offered version under APP_VERSION, and intro then goes
            // on to login.
            IntroActivity intro = launchToUpdateDialog(R.id.button_cancel2);
            assertEquals("9.1.0", AppData.getData(app, "APP_VERSION"));
            toLogin(intro);

            // Relaunching with the same newest version shows no new dialog, so the latest dialog
            // is still the same object.
            Dialog shown = ShadowDialog.getLatestDialog();
            toLogin(Robolectric.buildActivity(IntroActivity.class).setup().get());
            assertSame(shown, ShadowDialog.getLatestDialog());
        } finally {
            server.newestVersion = "2.0.0";
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenSignsIn() {
        server.addAccount("login2", "pw-login2", "login2@mail.example");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty-username check runs before the password check, and a wrong password gives a
        // failure toast without opening a screen or storing the name.
        clickForToast(login, R.id.bt_login, R.string.error_empty_username);
        type(login, R.id.et_username, "login2");
        clickForToast(login, R.id.bt_login, R.string.error_empty_password);
        type(login, R.id.et_password, "wrong");
        clickForToast(login, R.id.bt_login, R.string.error_login_failed);
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", Utils.getStringByKey(app, "username"));

        type(login, R.id.et_password, "pw-login2");
        login.findViewById(R.id.bt_login).performClick();
        nextActivity(login, MainActivity.class);
        assertEquals("login2", Utils.getStringByKey(app, "username"));
        assertEquals("pw-login2", Utils.getStringByKey(app, "password"));
    }

    /**
     * Registration checks username, email, password, then confirmation match, and only after all
     * of these whether the name is taken; a taken name gets no code.
     */
    @Test
    public void registerRefusesIncompleteOrTakenNamesThenSendsCode() {
        server.addAccount("taken3", "pw", "taken3@mail.example");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        clickForToast(reg, R.id.bt_register, R.string.error_empty_username);
        type(reg, R.id.et_username, "taken3");
        clickForToast(reg, R.id.bt_register, R.string.error_empty_email);
        type(reg, R.id.et_email, "new3@mail.example");
        type(reg, R.id.et_password, "secret");
        clickForToast(reg, R.id.bt_register, R.string.error_empty_password);
        type(reg, R.id.et_confirm_password, "other");
        clickForToast(reg, R.id.bt_register, R.string.error_match_password);
        type(reg, R.id.et_confirm_password, "secret");
        clickForToast(reg, R.id.bt_register, R.string.error_duplicated);
        assertNull(server.codeFor("taken3"));
        assertNull(shadowOf(reg).peekNextStartedActivity());

        // A failing sendcode.php shows an error toast and closes the progress dialog.
        server.failing.add("sendcode.php");
        type(reg, R.id.et_username, "new3");
        clickForToast(reg, R.id.bt_register, R.string.error_not_send);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.failing.clear();
        Utils.BASE_URL = server.baseUrl();

        // Registration stays open after opening the code screen, so the same screen can sign up
        // again.
        signUp(reg, "new3");
        assertNotNull(server.codeFor("new3"));
        assertEquals("new3@mail.example", Utils.userEmail);
        assertFalse(reg.isFinishing());
    }

    @Test
    public void verifyCodeRefusesWrongOrExpiredCodeThenRegistersAndOpensMain() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_email, "new4@mail.example");
        type(reg, R.id.et_password, "secret4");
        type(reg, R.id.et_confirm_password, "secret4");
        VerifyCodeActivity verify = signUp(reg, "new4");
        assertTrue(ShadowToast.showedToast(verify.getString(R.string.sent_code)));
        // Appending "9" makes a code that cannot match; an expired correct code gives the time-up
        // toast and creates no account.
        type(verify, R.id.et_code, server.codeFor("new4") + "9");
        clickForToast(verify, R.id.bt_verify, R.string.error_incorrect_code);
        server.expireCode("new4");
        type(verify, R.id.et_code, server.codeFor("new4"));
        clickForToast(verify, R.id.bt_verify, R.string.error_time_up);
        assertFalse(server.accounts.containsKey("new4"));

        verify = signUp(reg, "new4");
        type(verify, R.id.et_code, server.codeFor("new4"));
        // A failure in either call only closes the progress dialog; no account is created.
        for (String call : new String[] {"checkcode.php", "register.php"}) {
            server.failing.add(call);
            verify.findViewById(R.id.bt_verify).performClick();
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            server.failing.clear();
            Utils.BASE_URL = server.baseUrl();
        }
        assertFalse(server.accounts.containsKey("new4"));

        // signUp issues a fresh code, and only this clean attempt registers, opens main and stores
        // the credentials.
        verify = signUp(reg, "new4");
        type(verify, R.id.et_code, server.codeFor("new4"));
        verify.findViewById(R.id.bt_verify).performClick();
        nextActivity(verify, MainActivity.class);
        assertEquals("new4@mail.example", server.accounts.get("new4").email);
        assertEquals("new4", Utils.getStringByKey(app, "username"));
        assertEquals("secret4", Utils.getStringByKey(app, "password"));
        assertTrue(Utils.ServerList.size() > 1);
    }

    private IntroActivity launchToUpdateDialog(int button) {
        // Remembers the previous dialog so that the wait ignores one left from an earlier launch
        // in the same test.
        Dialog before = ShadowDialog.getLatestDialog();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(intro.getString(R.string.text_update_alert),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(button).performClick();
        return intro;
    }

    private void toLogin(IntroActivity intro) {
        idleUntil(() -> {
            // Intro opens login only after a delay, so each round also moves the looper clock
            // forward by 500 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(intro).peekNextStartedActivity() != null;
        });
        nextActivity(intro, LoginActivity.class);
    }

    private void assertView(IntroActivity intro, String url) {
        // The clicked button must start an ACTION_VIEW intent for exactly this URL and finish
        // intro.
        Intent view = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue(intro.isFinishing());
    }

    /**
     * Other fields keep what was typed before, so only the username changes between sign-ups.
     */
    private VerifyCodeActivity signUp(RegisterActivity reg, String name) {
        type(reg, R.id.et_username, name);
        reg.findViewById(R.id.bt_register).performClick();
        return nextActivity(reg, VerifyCodeActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void clickForToast(Activity activity, int id, int text) {
        activity.findViewById(id).performClick();
        // Waits until the latest toast matches this text, so an earlier toast with other text does
        // not count.
        idleUntil(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }
}
