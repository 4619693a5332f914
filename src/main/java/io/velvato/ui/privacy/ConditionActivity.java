package io.velvato.ui.privacy;

import com.bravirel.android.R;

import io.velvato.ui.payment.PaymentActivity;

/**
 * Shows the terms of service page (the address TermsActivity gives its terms dialog).
 */
public class ConditionActivity extends PaymentActivity {

    @Override
    protected int getPageTitle() {
        return R.string.title_condition;
    }

    @Override
    protected String getPageUrl() {
        return "https://www.vendor.example/policy/service";
    }
}
