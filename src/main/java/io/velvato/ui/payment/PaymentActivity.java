package io.velvato.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravirel.android.R;

import io.velvato.ui.BaseActivity;

/**
 * Shows the payment page given in extra "target". PurchaseActivity, PrivacyActivity and
 * ConditionActivity are the same page screen with their own title and address.
 */
public class PaymentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.tv_title)).setText(getPageTitle());

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.web_view);
        // keeps the page's own links and redirects inside this screen
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPageUrl());
    }

    protected int getPageTitle() {
        return R.string.title_payment;
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("target");
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_webpage;
    }
}
