package io.velvato.ui.payment;

import com.bravirel.android.R;

import io.velvato.utils.Utils;

import java.util.Arrays;

/**
 * Shows the QR code of the chosen pay method (Alipay / WeChat) for the chosen plan and term.
 */
public class PurchaseActivity extends PaymentActivity {

    @Override
    protected int getPageTitle() {
        return R.string.title_purchase;
    }

    @Override
    protected String getPageUrl() {
        // basic, premium, vip for 1 month, then the same for 12 months
        String[] urls = Utils.selectedPayMethod == Utils.PAY_WECHAT
                ? new String[]{Utils.URL_WECHAT_100, Utils.URL_WECHAT_200, Utils.URL_WECHAT_400,
                        Utils.URL_WECHAT_600, Utils.URL_WECHAT_1200, Utils.URL_WECHAT_2400}
                : new String[]{Utils.URL_ALIPAY_100, Utils.URL_ALIPAY_200, Utils.URL_ALIPAY_400,
                        Utils.URL_ALIPAY_600, Utils.URL_ALIPAY_1200, Utils.URL_ALIPAY_2400};
        int plan = Arrays.asList("basic", "premium", "vip").indexOf(Utils.selectedPlan);
        return Utils.BASE_URL + urls[plan + (Utils.selectedDays.equals("12month") ? 3 : 0)];
    }
}
