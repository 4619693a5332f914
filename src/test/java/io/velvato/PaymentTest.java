/*
 * Covers the purchase screens: subscription plans with the PayPal button, the payment method
 * picker, the terms screen and the user info screen. Each test creates an account on the backend
 * server, either directly or through signIn, which opens the main screen and waits for the server
 * to hold a session for that name. Payment pages are checked at three levels: the intent that
 * starts PaymentActivity, the URL its web view loads, and the page fetched from that URL, which
 * must still say unpaid.
 */
package io.velvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravirel.android.R;
import com.paypal.checkout.paymentbutton.PayPalButton;

import backend.BackendServer;

import io.velvato.rest.RestService;
import io.velvato.ui.intro.IntroActivity;
import io.velvato.ui.payment.PaymentActivity;
import io.velvato.ui.payment.PurchaseActivity;
import io.velvato.ui.payment.SelectPaymentActivity;
import io.velvato.ui.purchase.SubscriptionActivity;
import io.velvato.ui.terms.TermsActivity;
import io.velvato.ui.userinfo.UserInfoActivity;
import io.velvato.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {

    @Test
    public void subscriptionPlanPayPalOrderStaysUnpaidUntilApprovedAndQrMethodsOpenPurchase() {
        BackendServer.Account account = server.addAccount("sub15", "pw", "sub15@mail.example");
        Utils.userName = "sub15";
        // Level 1 and the account's current expiry are the baseline; both must stay unchanged
        // until the order is approved.
        Utils.userLevel = 1;
        LocalDateTime expiry = account.lastdate;
        SubscriptionActivity sub = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Selecting the yearly VIP plan gives its tile the blue border and shows its mark, while
        // the monthly premium tile keeps the plain border and its mark stays invisible.
        sub.findViewById(R.id.ll_year_vip).performClick();
        assertEquals(R.drawable.subscription_blue_border,
                shadowOf(sub.findViewById(R.id.ll_year_vip).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.subscription_border,
                shadowOf(sub.findViewById(R.id.ll_month_premium).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.iv_year_vip).getVisibility());
        assertEquals(View.INVISIBLE, sub.findViewById(R.id.iv_month_premium).getVisibility());

        PayPalButton payPal = sub.findViewById(R.id.btnSubscription);
        payPal.performClick();
        idle();
        // Pressing the button only creates an order for 384.0; no toast, level change or new
        // expiry follows until approval.
        assertEquals("384.0", payPal.getOrder().getPurchaseUnits().get(0).getAmount().getValue());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, account.hyid);
        assertEquals(1, Utils.userLevel);
        assertEquals(expiry, account.lastdate);

        // After approval, hyid and the local level both become 4 and the expiry moves exactly 12
        // months past the old date; Utils.userExpireDate holds it in the server's DATE format.
        payPal.approveForTest();
        idleUntilToast("Subscribed successfully");
        assertEquals(4, account.hyid);
        assertEquals(4, Utils.userLevel);
        assertEquals(expiry.plusMonths(12), account.lastdate);
        assertEquals(BackendServer.DATE.format(account.lastdate), Utils.userExpireDate);

        // Alipay and WeChat each open PurchaseActivity on their 2400 page under BASE_URL.
        sub.findViewById(R.id.ll_alipay).performClick();
        assertEquals(Utils.BASE_URL + Utils.URL_ALIPAY_2400, pageOf(nextActivity(sub, PurchaseActivity.class)));
        sub.findViewById(R.id.ll_wechat).performClick();
        assertEquals(Utils.BASE_URL + Utils.URL_WECHAT_2400, pageOf(nextActivity(sub, PurchaseActivity.class)));
    }

    @Test
    public void selectPaymentRequestsGlobalOrKoreanPageAndShowsItUnpaid() throws Exception {
        signIn("pay16");
        Intent start = new Intent(app, SelectPaymentActivity.class).putExtra("title", "Premium")
                .putExtra("price", "32").putExtra("month", "1month").putExtra("session", "s16");
        SelectPaymentActivity select = Robolectric.buildActivity(SelectPaymentActivity.class, start).setup().get();
        // The price extra 32 is shown with a USD prefix.
        assertEquals("Premium", text(select, R.id.item_name));
        assertEquals("USD 32", text(select, R.id.itme_price));

        select.findViewById(R.id.button_payment).performClick();
        // Without a chosen method, the request goes out as global with PLUnionPay and the month
        // type from the extra.
        String global = paymentPage(select, "global");
        assertTrue(global, global.contains("user=pay16&region=global&pgcode=PLUnionPay&month_type=1month"));

        // Choosing toss and idling before the next press switches the request to region korea; the
        // server then holds exactly two payment records for this user.
        select.findViewById(R.id.toss).performClick();
        idle();
        select.findViewById(R.id.button_payment).performClick();
        String korean = paymentPage(select, "korean");
        assertTrue(korean, korean.contains("region=korea&pgcode=toss"));
        assertEquals(2, server.payments.stream().filter(p -> p.contains("user=pay16&")).count());
    }

    @Test
    public void termsNeedBothBoxesAndEachButtonShowsItsPage() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        View next = terms.findViewById(R.id.button_next);
        assertFalse(next.isEnabled());
        // Next is enabled only while both boxes are ticked; unticking either one disables it
        // again.
        terms.findViewById(R.id.check_use).performClick();
        assertFalse(next.isEnabled());
        terms.findViewById(R.id.check_privacy).performClick();
        assertTrue(next.isEnabled());
        terms.findViewById(R.id.check_use).performClick();
        assertFalse(next.isEnabled());

        assertTermsDialog(terms, R.id.button_use, R.string.text_use_terms, "/policy/service");
        assertTermsDialog(terms, R.id.button_privacy, R.string.text_privacy_terms, "/policy/privacy");
    }

    @Test
    public void userInfoShowsAccountCopiesReferralCodeAndReturnsToIntroWithoutSession() {
        signIn("info18");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        idleUntil(() -> text(info, R.id.text_name).equals("info18"));
        String rec = server.accounts.get("info18").rec;
        assertEquals("info18@mail.example", text(info, R.id.text_email));
        assertEquals(rec, text(info, R.id.text_refcode));
        assertEquals(info.getString(R.string.text_item_empty_alert), text(info, R.id.text_item));

        // Copying puts the referral code on the clipboard and shows a toast without leaving the
        // screen.
        info.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(rec, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.showedToast(info.getString(R.string.text_copy_alert)));
        assertNull(shadowOf(info).peekNextStartedActivity());

        // When app_get_userinfo fails, the test waits for the latest dialog to close and expects
        // the name to stay empty. The failing set is cleared so that the next screen loads
        // normally.
        server.failing.add("app_get_userinfo");
        UserInfoActivity failed = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(failed, R.id.text_name));
        server.failing.clear();

        // With the REST cookie replaced by an arbitrary value, the screen must start IntroActivity
        // and finish, showing no name.
        RestService.setCookie("x", "y");
        UserInfoActivity signedOut = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        idleUntil(() -> shadowOf(signedOut).peekNextStartedActivity() != null);
        assertEquals(IntroActivity.class.getName(),
                shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedOut.isFinishing());
        assertEquals("", text(signedOut, R.id.text_name));
    }

    private void signIn(String name) {
        openMain(name);
        // Polls the server because the session appears only after later looper turns, and the
        // payment and info calls that follow depend on it.
        idleUntil(() -> server.sessions.values().stream().anyMatch(s -> name.equals(s.account)));
    }

    /**
     * Returns the target URL so that callers can check its query. URL.openStream makes a real
     * request to that target, whose body must contain unpaid.
     */
    private String paymentPage(Activity from, String location) throws Exception {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(location, intent.getStringExtra("location"));
        String target = intent.getStringExtra("target");
        assertEquals(target, pageOf(Robolectric.buildActivity(PaymentActivity.class, intent).setup().get()));
        try (InputStream in = new URL(target).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("unpaid"));
        }
        return target;
    }

    private void assertTermsDialog(Activity terms, int button, int title, String page) {
        // Idles first so that earlier clicks and dialogs have settled before this click's dialog
        // becomes the latest one.
        idle();
        terms.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(terms.getString(title), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Only the end of the path is checked, so the host of the loaded page is not fixed by this
        // test.
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith(page));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pageOf(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
