/*
 * Lets the user pick one of four payment methods for an item described by intent extras, asks the
 * server to start that payment, and opens PaymentActivity with the server's reply. Clicks on the
 * radio buttons set two fields together: PaymentLocation ("global" or "korean") and PaymentType
 * (the pgcode sent to the server). The same clicks move a manual highlight that is tracked through
 * btnPrivious. The pay button reads those fields, builds the matching request type and sends it
 * through the RestService singleton. Its callback hides the loading dialog and navigates only on
 * HTTP 200.
 */
package io.velvato.ui.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bravirel.android.R;

import io.velvato.rest.RestService;
import io.velvato.rest.data.request.GlobalPaymentRequest;
import io.velvato.rest.data.request.KoreanPaymentRequest;
import io.velvato.rest.data.response.GlobalPaymentResponse;
import io.velvato.rest.data.response.KoreanPaymentResponse;
import io.velvato.ui.BaseActivity;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectPaymentActivity extends BaseActivity {
    @BindView(R.id.item_name)
    TextView textItemName;
    @BindView(R.id.itme_price)
    TextView textItemPrice;

    @BindView(R.id.unionpay)
    RadioButton btnUnionpay;
    @BindView(R.id.visa_master)
    RadioButton btnVisaMaster;
    @BindView(R.id.toss)
    RadioButton btnToss;
    @BindView(R.id.kakao)
    RadioButton btnKaKao;


    /**
     * Copied from the launching intent's "title", "price", "month" and "session" extras in
     * onCreate; month and session go into every request body, while title and price are only
     * displayed.
     */
    private String itemName;
    private String price;
    private String month;
    private String session;
    /**
     * Always changed as a pair; PaymentType becomes the request's pgcode, and PaymentLocation
     * chooses which endpoint is called.
     */
    String PaymentType;
    String PaymentLocation;
    private RestService mService = RestService.getInstance();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_selectpayment;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setBackButtonEnabled(true);
        setTitle(getString(R.string.title_payment));

        // getExtras() is dereferenced directly, so this screen must be started with an intent that
        // carries extras.
        itemName = getIntent().getExtras().getString("title");
        price = getIntent().getExtras().getString("price");
        month = getIntent().getExtras().getString("month");
        session = getIntent().getExtras().getString("session");

        textItemName.setText(itemName);
        // Shows the currency label and the price joined by one space; the price string is
        // displayed as received and is never parsed.
        textItemPrice.setText(getString(R.string.text_currency) + " " + price);
        btnUnionpay.setChecked(true);
        // btnPrivious must hold a button before the first click, because PaymentClick
        // un-highlights it before doing anything else.
        btnPrivious = btnUnionpay;
        enableHighlightRadioButton(btnPrivious);
        // Match the payment fields to the preselected UnionPay button
        PaymentLocation = "global";
        PaymentType = "PLUnionPay";
    }

    @OnClick({R.id.unionpay, R.id.visa_master, R.id.toss, R.id.kakao})
    public void PaymentClick(View view) {
        // The old choice is un-highlighted before the new one is highlighted; clicking the already
        // selected button does both to the same view, so it ends up checked.
        disableHighlightRadioButton(btnPrivious);
        enableHighlightRadioButton(findViewById(view.getId()));
        btnPrivious = findViewById(view.getId());

        // Each button maps to a fixed pair, for example Toss gives location "korean" and pgcode
        // "toss"; an id not listed leaves both fields unchanged.
        switch (view.getId()) {
            case R.id.unionpay:
                PaymentLocation = "global";
                PaymentType = "PLUnionPay";
                break;
            case R.id.visa_master:
                PaymentLocation = "global";
                PaymentType = "PLCreditCard";
                break;
            case R.id.toss:
                PaymentLocation = "korean";
                PaymentType = "toss";
                break;
            case R.id.kakao:
                PaymentLocation = "korean";
                PaymentType = "kakaopay";
                break;
        }
    }

    @OnClick(R.id.button_payment)
    public void requestPaymentClick() {
        // Shown here and hidden again in either callback of whichever request is sent.
        this.loading.show();
        Log.d(TAG, "requestPaymentClick: "+month);
        Log.d(TAG, "requestPaymentClick: "+session);
        Log.d(TAG, "requestPaymentClick: "+PaymentType);

        // Only the exact string "korean" takes this branch; every other value, including the
        // "global" set in onCreate, goes to the global endpoint.
        if (PaymentLocation.equals("korean")) {
            KoreanPaymentRequest requestBody = new KoreanPaymentRequest();
            requestBody.month_type = month;
            requestBody.session = session;
            requestBody.pgcode = PaymentType;
            koreanRequestPayment(requestBody);
        } else {
            GlobalPaymentRequest requestBody = new GlobalPaymentRequest();
            requestBody.month_type = month;
            requestBody.session = session;
            requestBody.pgcode = PaymentType;
            globalRequestPayment(requestBody);
        }

    }

    // Global Payment Request
    private void globalRequestPayment(GlobalPaymentRequest requestBody) {
        try {
            // The call completes asynchronously; both callbacks hide the loading dialog, but only
            // a 200 reply opens PaymentActivity with location "global" and the response's result
            // as "target". Any other status code just closes the dialog and leaves the user on
            // this screen.
            mService.globalPaymentRequest(requestBody, new Callback<GlobalPaymentResponse>() {
                @Override
                public void onResponse(Call<GlobalPaymentResponse> call, Response<GlobalPaymentResponse> response) {
                    loading.hide();
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "onResponse: "+response.body().result);
                        Intent intent = new Intent(mContext, PaymentActivity.class);
                        intent.putExtra("location","global");
                        intent.putExtra("target",response.body().result);
                        mContext.startActivity(intent);
                    }
                }

                @Override
                public void onFailure(Call<GlobalPaymentResponse> call, Throwable t) {
                    loading.hide();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Korean Payment Request
    private void koreanRequestPayment(KoreanPaymentRequest requestBody) {
        try {
            // Mirrors the global flow with the Korean request and response types and location
            // "korean"; a non-200 reply or a failure only hides the loading dialog.
            mService.koreanPaymentRequest(requestBody, new Callback<KoreanPaymentResponse>() {
                @Override
                public void onResponse(Call<KoreanPaymentResponse> call, Response<KoreanPaymentResponse> response) {
                    loading.hide();
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        Intent intent = new Intent(mContext, PaymentActivity.class);
                        intent.putExtra("location","korean");
                        intent.putExtra("target",response.body().result);
                        mContext.startActivity(intent);
                    }
                }

                @Override
                public void onFailure(Call<KoreanPaymentResponse> call, Throwable t) {
                    loading.hide();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The button that currently shows the highlight; it is first set in onCreate and replaced on
     * every PaymentClick.
     */
    RadioButton btnPrivious;

    /**
     * Marks a button as selected by checking it and colouring its text and highlight with
     * colorPrimary; disableHighlightRadioButton does the exact reverse using noHighlight.
     */
    private void enableHighlightRadioButton(RadioButton radioButton) {
        radioButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        radioButton.setChecked(true);
        radioButton.setHighlightColor(getResources().getColor(R.color.colorPrimary));
    }

    private void disableHighlightRadioButton(RadioButton radioButton) {
        radioButton.setTextColor(getResources().getColor(R.color.noHighlight));
        radioButton.setChecked(false);
        radioButton.setHighlightColor(getResources().getColor(R.color.noHighlight));
    }
}
