/*
 * Lets the user pick a subscription plan and pay for it either with PayPal or, for Alipay and
 * WeChat, through PurchaseActivity. Each plan click stores the dollar price in payAmount, puts the
 * plan and period into static Utils fields, and moves the highlight border with showBorder. The
 * PayPal button builds its order from payAmount when it is tapped. After the capture completes,
 * trySubscribe posts the username, price, plan and period to the subscribe URL and copies the
 * returned level, expiry date and groups into Utils. onCreate runs initPaypalButton and initUI
 * only after the layout is set, because both look up views.
 */
package io.velvato.ui.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.paypal.checkout.approve.Approval;
import com.paypal.checkout.approve.OnApprove;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.createorder.CreateOrderActions;
import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.OrderIntent;
import com.paypal.checkout.createorder.UserAction;
import com.paypal.checkout.order.Amount;
import com.paypal.checkout.order.AppContext;
import com.paypal.checkout.order.CaptureOrderResult;
import com.paypal.checkout.order.OnCaptureComplete;
import com.paypal.checkout.order.Order;
import com.paypal.checkout.order.PurchaseUnit;
import com.paypal.checkout.paymentbutton.PayPalButton;
import com.bravirel.android.R;

import io.velvato.network.HttpCall;
import io.velvato.network.HttpRequest;
import io.velvato.ui.BaseActivity;
import io.velvato.ui.payment.PurchaseActivity;
import io.velvato.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends BaseActivity {

    /**
     * Price in US dollars for the current choice; it starts at 32, the premium monthly price,
     * although no plan is highlighted until the user taps one.
     */
    double payAmount = 32;
    LinearLayout llBasicMonth, llBasicYear;
    LinearLayout llPremiumMonth, llPremiumYear;
    LinearLayout llVIPMonth, llVIPYear;
    LinearLayout llFree1G, llFree3G;
    ImageView ivBasicMonth, ivBasicYear;
    ImageView ivPremiumMonth, ivPremiumYear;
    ImageView ivVIPMonth, ivVIPYear;
    ImageView ivFree1G, ivFree3G;

    /**
     * Parallel lists: index i in llArrays and in ivArrays is the same plan, in the order basic
     * month, premium month, VIP month, basic year, premium year, VIP year, which are the indexes
     * passed to showBorder.
     */
    ArrayList<LinearLayout> llArrays = new ArrayList<>();
    ArrayList<ImageView> ivArrays = new ArrayList<>();
    PayPalButton payPalButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_subscription;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        initPaypalButton();
        initUI();
    }

    void initUI(){
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llBasicMonth = findViewById(R.id.ll_month_basic);
        llBasicYear = findViewById(R.id.ll_year_basic);

        llPremiumMonth = findViewById(R.id.ll_month_premium);
        llPremiumYear = findViewById(R.id.ll_year_premium);

        llVIPMonth = findViewById(R.id.ll_month_vip);
        llVIPYear = findViewById(R.id.ll_year_vip);

        llFree1G = findViewById(R.id.ll_data_1g);
        llFree3G = findViewById(R.id.ll_data_10g);

        ivBasicMonth = findViewById(R.id.iv_month_basic);
        ivBasicYear = findViewById(R.id.iv_year_basic);
        ivPremiumMonth = findViewById(R.id.iv_month_premium);
        ivPremiumYear = findViewById(R.id.iv_year_premium);
        ivVIPMonth = findViewById(R.id.iv_month_vip);
        ivVIPYear = findViewById(R.id.iv_year_vip);

        ivFree1G = findViewById(R.id.iv_data_1g);
        ivFree3G = findViewById(R.id.iv_data_10g);

        // Each plan listener sets three values together (payAmount, Utils.selectedPlan and
        // Utils.selectedDays) and then highlights its own index; for example, the basic yearly
        // plan sets 96, "basic" and "12month" and highlights index 3.
        llBasicMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payAmount = 16;
                Utils.selectedPlan = "basic";
                Utils.selectedDays = "1month";
                showBorder(0);
            }
        });

        llPremiumMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payAmount = 32;
                Utils.selectedPlan = "premium";
                Utils.selectedDays = "1month";
                showBorder(1);
            }
        });

        llVIPMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payAmount = 64;
                Utils.selectedPlan = "vip";
                Utils.selectedDays = "1month";
                showBorder(2);
            }
        });

        llBasicYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payAmount = 96;
                Utils.selectedPlan = "basic";
                Utils.selectedDays = "12month";
                showBorder(3);
            }
        });

        llPremiumYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payAmount = 192;
                Utils.selectedPlan = "premium";
                Utils.selectedDays = "12month";
                showBorder(4);
            }
        });

        llVIPYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payAmount = 384;
                Utils.selectedPlan = "vip";
                Utils.selectedDays = "12month";
                showBorder(5);
            }
        });

        // The two data options reuse plan "basic" and period "12month" with prices 2 and 3. Their
        // layouts are not in llArrays, so indexes 7 and 8 match no entry, and showBorder just
        // clears every plan's border.
        llFree1G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payAmount = 2;
                Utils.selectedPlan = "basic";
                Utils.selectedDays = "12month";
                showBorder(7);
            }
        });

        llFree3G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payAmount = 3;
                Utils.selectedPlan = "basic";
                Utils.selectedDays = "12month";
                showBorder(8);
            }
        });

        // Alipay and WeChat only record the method in Utils and open PurchaseActivity. The intent
        // carries no extras, so the choice is left in Utils' static fields, and payAmount is not
        // copied there.
        findViewById(R.id.ll_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.selectedPayMethod = Utils.PAY_ALIPAY;
                goToPayment();
            }
        });

        findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.selectedPayMethod = Utils.PAY_WECHAT;
                goToPayment();
            }
        });

        // Built after all the lookups so that the lists hold the found views; the two data layouts
        // are left out.
        llArrays = new ArrayList<>(Arrays.asList(
                llBasicMonth, llPremiumMonth, llVIPMonth, llBasicYear, llPremiumYear, llVIPYear));

        ivArrays = new ArrayList<>(Arrays.asList(
                ivBasicMonth, ivPremiumMonth, ivVIPMonth, ivBasicYear, ivPremiumYear, ivVIPYear));
    }

    private void goToPayment() {
        Intent toPayment = new Intent(SubscriptionActivity.this, PurchaseActivity.class);
        startActivity(toPayment);
        // Slides the new screen in from the right while this one slides out to the left.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    private void initPaypalButton() {
        payPalButton = findViewById(R.id.btnSubscription);
        payPalButton.setup(
                new CreateOrder() {
                    @Override
                    public void create(CreateOrderActions createOrderActions) {
                        // Runs when the PayPal button is tapped, so the order uses whatever
                        // payAmount holds at that moment. It has one USD purchase unit whose value
                        // is payAmount as text, for example 16 becomes "16.0".
                        ArrayList<PurchaseUnit> purchaseUnits = new ArrayList<>();
                        purchaseUnits.add(
                                new PurchaseUnit.Builder()
                                        .amount(
                                                new Amount.Builder()
                                                        .currencyCode(CurrencyCode.USD)
                                                        .value(payAmount + "")
                                                        .build()
                                        )
                                        .build()
                        );
                        // The order asks for capture with the PAY_NOW user action; its fourth
                        // constructor argument is null.
                        Order order = new Order(
                                OrderIntent.CAPTURE,
                                new AppContext.Builder()
                                        .userAction(UserAction.PAY_NOW)
                                        .build(),
                                purchaseUnits,
                                null
                        );
                        createOrderActions.create(order, (CreateOrderActions.OnOrderCreated) null);
                    }
                },
                new OnApprove() {
                    @Override
                    public void onApprove(Approval approval) {
                        // Once the buyer approves, the order is captured, and trySubscribe runs
                        // when the capture reports completion; the CaptureOrderResult itself is
                        // never examined.
                        approval.getOrderActions().capture(new OnCaptureComplete() {
                            @Override
                            public void onCaptureComplete(CaptureOrderResult result) {
                                trySubscribe();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Gives the plan at index status the blue border and a visible check image, and resets every
     * other plan; any status outside 0 to 5 leaves all plans unhighlighted.
     */
    private void showBorder(int status) {
        for (int i=0; i<llArrays.size(); i++) {
            if (status == i) {
                llArrays.get(i).setBackground(getDrawable(R.drawable.subscription_blue_border));
                ivArrays.get(i).setVisibility(View.VISIBLE);
            } else {
                llArrays.get(i).setBackground(getDrawable(R.drawable.subscription_border));
                ivArrays.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void trySubscribe() {
        showLoading();
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(1);
        httpCall.setUrl(Utils.BASE_URL + Utils.URL_SUBSCRIBE);

        // Form fields sent to the subscribe URL; price is payAmount as text, for example "192.0"
        // for premium yearly, and plan and time come from the last plan click.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("username", Utils.userName);
        postData.put("price", payAmount + "");
        postData.put("plan", Utils.selectedPlan);
        postData.put("time", Utils.selectedDays);

        httpCall.setParams(postData);

        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    JSONObject result = new JSONObject(response);

                    // status is cast to int and compared with Utils.RESULT_SUCCESS. On success,
                    // the data object's hyid, lastdate and groups replace the user's level, expiry
                    // date and group in Utils.
                    if ((int) result.get("status") == Utils.RESULT_SUCCESS) {
                        JSONObject data = (JSONObject)result.get("data");
                        Utils.userLevel = data.getInt("hyid");
                        Utils.userExpireDate = data.getString("lastdate");
                        Utils.userGroup = data.getString("groups");
                        showToast("Subscribed successfully");
                    } else {
                        showToast("Subscribe failed");
                    }
                    // The loading dialog shown at the start is dismissed after either toast.
                    scheduleDismiss();
                } catch (JSONException ex) {
                    // A reply that is not valid JSON, or that lacks a field read above, ends up
                    // here. Each retry shows the loading dialog again and posts the same form
                    // data.
                    ex.printStackTrace();
                    // Refresh the server address and retry
                    getServerUrl();
                    trySubscribe();
                }
            }
        }.execute(httpCall);
    }

    private void showToast(String content) {
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }


    public void showLoading() {
        loading.show();
    }

    /**
     * Dismisses the dialog at once rather than later.
     */
    public void scheduleDismiss() {
        loading.dismiss();
    }
}
