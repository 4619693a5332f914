package io.velvato.ui.privacy;

import com.bravirel.android.R;

import io.velvato.ui.payment.PaymentActivity;

/**
 * Shows the privacy policy page (the address TermsActivity gives its privacy dialog).
 */
public class PrivacyActivity extends PaymentActivity {

    @Override
    protected int getPageTitle() {
        return R.string.title_privacy;
    }

    @Override
    protected String getPageUrl() {
        return "https://www.vendor.example/policy/privacy";
    }
}
