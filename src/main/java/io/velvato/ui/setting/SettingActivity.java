/*
 * Builds the settings screen, where each row gets a click handler that opens another screen, a
 * browser URL or a dialog. Several handlers read shared connection state from Utils: the IKEv2
 * service state and the IS_CONNECTED flag. The app-store rows open only while a VPN is connected,
 * and the allowed-apps row opens only when none is. Logout stops any active connection, clears the
 * stored username, starts the login screen and finishes the whole task stack. initUI has to run
 * after setContentView because every view it binds comes from that layout.
 */
package io.velvato.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirel.android.R;

import de.blinkt.openvpn.core.OpenVPNThread;

import io.velvato.dialog.SimpleAlertDialog;
import io.velvato.logic.VpnStateService;
import io.velvato.ui.BaseActivity;
import io.velvato.ui.allowapp.AllowAppActivity;
import io.velvato.ui.login.LoginActivity;
import io.velvato.ui.privacy.ConditionActivity;
import io.velvato.ui.privacy.PrivacyActivity;
import io.velvato.ui.purchase.SubscriptionActivity;
import io.velvato.ui.support.SupportActivity;
import io.velvato.utils.AppData;
import io.velvato.utils.Utils;

import java.util.Locale;

public class SettingActivity extends BaseActivity {
    /**
     * Held as a field because both its click handler and the locale check at the end of initUI use
     * it.
     */
    ImageView ivPremium;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUI looks up views in this layout, so the layout must be set before that call.
        setContentView(R.layout.activity_setting);

        initUI();
    }

    private void initUI(){
        ((TextView)findViewById(R.id.tv_username)).setText(Utils.userName);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.tv_version)).setText("Version " + AppData.getVersionName(this));

        ivPremium = findViewById(R.id.iv_premium);
        ivPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other navigation rows, this one calls finish(), which removes the
                // settings screen from the back stack, so leaving the subscription screen does not
                // return here.
                Intent intent = new Intent(SettingActivity.this, SubscriptionActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Utils.IS_UPDATE chooses between a three-button dialog offering an update source
                // and a single-button notice.
                if(Utils.IS_UPDATE){
                    final SimpleAlertDialog dialog = new SimpleAlertDialog(mContext);
                    // In this dialog the confirm button opens the store URL, and the first cancel
                    // button is relabelled as the web option and opens BASE_URL + URL_DOWNLOAD.
                    // The second cancel button only dismisses. Each handler dismisses the dialog
                    // before doing anything else.
                    dialog.setTitle(getString(R.string.text_alert))
                            .setMessage(getString(R.string.text_update_alert))
                            .setAlertType(SimpleAlertDialog.AlertType.ERROR)
                            .setCancelButton(true)
                            .setCancelButton2(true)
                            .setConfirmButton(true)
                            .setConfirmText(getString(R.string.text_playstore))
                            .setCancleText(getString(R.string.text_web))
                            .setConfirmOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.URL_GOOGLE_STORE)));

                                }
                            })
                            .setCancelOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent n = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.BASE_URL + Utils.URL_DOWNLOAD));
                                    startActivity(n);
                                }
                            }).setCancel2OnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    })
                            .show();
                }else{
                    // Without a pending update only the confirm button is shown, and it just
                    // dismisses the notice.
                    final SimpleAlertDialog dialog = new SimpleAlertDialog(mContext);
                    dialog.setTitle(getString(R.string.text_alert))
                            .setMessage(getString(R.string.text_update_notice))
                            .setAlertType(SimpleAlertDialog.AlertType.ERROR)
                            .setCancelButton(false)
                            .setConfirmButton(true)
                            .setConfirmOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

        findViewById(R.id.ll_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser(Utils.BASE_URL + Utils.URL_PRIVACY);
            }
        });

        findViewById(R.id.ll_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrivacy();
            }
        });

        findViewById(R.id.ll_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTerms();
            }
        });

        findViewById(R.id.ll_allow_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refused while either VPN type reports connected, so the allowed-app list can
                // only be opened while disconnected.
                if(Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED || Utils.IS_CONNECTED){
                    showToast(getString(R.string.error_allow_app));
                }
                else{
                    goToAllow();
                }
            }
        });

        findViewById(R.id.ll_appstore1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse of the allowed-app row: the first store link opens only while a VPN
                // is connected, and otherwise a toast is shown.
                if(Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED || Utils.IS_CONNECTED){
                    openBrowser(Utils.STORE_URL1);
                }
                else{
                    showToast(getString(R.string.error_not_connected));
                }
            }
        });

        findViewById(R.id.ll_appstore2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same connection rule as the first store row, using STORE_URL2 instead.
                if(Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED || Utils.IS_CONNECTED){
                    openBrowser(Utils.STORE_URL2);
                }
                else{
                    showToast(getString(R.string.error_not_connected));
                }
            }
        });

        findViewById(R.id.ll_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support is pushed on top without finishing, so back returns to settings.
                Intent intent = new Intent(SettingActivity.this, SupportActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        findViewById(R.id.ll_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checks are independent, so if both report connected, both stop calls run
                // and tryStop is called twice.
                if (Utils.IS_CONNECTED){
                    OpenVPNThread.stop();
                    tryStop();
                }

                if (Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED){
                    Utils.ikev2Service.disconnect();
                    tryStop();
                }
                // The logout flag is set and the stored username is blanked before the login
                // screen starts.
                Utils._isLogout = true;
                Utils.setStringByKey(getApplicationContext(), "", "username");

                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                // finishAffinity closes this activity and every activity below it in the task, so
                // back from login cannot reach the logged-in screens.
                finishAffinity();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        // Devices whose default language is "ko" or "kr" get the localised premium icon, and every
        // other language gets the default icon.
        if(Locale.getDefault().getLanguage().equals("ko") || Locale.getDefault().getLanguage().equals("kr"))
            ivPremium.setImageResource(R.drawable.icon_1_kr);
        else
            ivPremium.setImageResource(R.drawable.icon_1);
    }

    /**
     * Each goTo helper starts its screen on top of settings with the same slide-in transition as
     * the other forward navigation.
     */
    private void goToPrivacy() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    private void goToAllow() {
        Intent intent = new Intent(this, AllowAppActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    private void goToTerms() {
        Intent intent = new Intent(this, ConditionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    @Override
    public void openBrowser(String full_url) {
        Intent n = new Intent(Intent.ACTION_VIEW, Uri.parse(full_url));
        startActivity(n);
    }

    private void showToast(String content){
        // getContext returns this activity, so toasts here use the activity context.
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Context getContext() {
        return SettingActivity.this;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_setting;
    }
}
