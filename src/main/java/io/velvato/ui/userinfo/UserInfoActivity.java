/*
 * Shows the user's account details and lets the referral code be copied to the clipboard. onCreate
 * connects the presenter to this view, shows the loading dialog and asks for the data; the
 * presenter later calls hideLoading and then onComplete with the parsed reply. onComplete acts on
 * the result code: 200 fills the fields, 400 returns to the intro screen, and any other code
 * leaves the screen unchanged.
 */
package io.velvato.ui.userinfo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bravirel.android.R;

import io.velvato.rest.data.response.GetUserInfoResponse;
import io.velvato.ui.BaseActivity;
import io.velvato.ui.intro.IntroActivity;

/**
 * Shows the user's name, e-mail, referral code, item and expiration date.
 * */
public class UserInfoActivity extends BaseActivity implements UserInfoContract.View {

    @BindView(R.id.text_name) TextView name;
    @BindView(R.id.text_refcode) TextView refCode;
    @BindView(R.id.text_email) TextView email;
    @BindView(R.id.text_expiration) TextView expiration;
    @BindView(R.id.text_item) TextView item;
    /**
     * Created with the activity; setView must run before getUserInfo because the presenter's
     * callbacks use that view.
     */
    private UserInfoPresenter mPresenter = new UserInfoPresenter();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.setView(this);
        super.setBackButtonEnabled(true);
        super.setTitle(getString(R.string.text_mypage));
        loading.show();
        mPresenter.getUserInfo();
    }

    @Override
    public void showLoading() {
        loading.show();
    }

    @Override
    public void hideLoading() {
        loading.hide();
    }

    @Override
    public void onComplete(GetUserInfoResponse userinfo) {
        switch(userinfo.getResult()){
            case 200:
                email.setText(userinfo.getEmail());
                refCode.setText(userinfo.getRec());
                name.setText(userinfo.getUsername());
                // TextUtils.isEmpty is true for null and for empty text, so either case shows the
                // alert string instead of a blank.
                if(TextUtils.isEmpty(userinfo.getProductName())){
                    item.setText(getString(R.string.text_item_empty_alert));
                } else {
                    item.setText(userinfo.getProductName());
                }
                if(TextUtils.isEmpty(userinfo.getInfoValue())){
                    expiration.setText(getString(R.string.text_item_empty_alert));
                } else {
                    expiration.setText(userinfo.getInfoValue());
                }
                break;
            // There is no break, so this case falls through to default, which does nothing more.
            case 400:
                // back to the intro screen
                startActivity(new Intent(mContext, IntroActivity.class));
                // Also finishes the activities below this one in the task that share its affinity,
                // so back does not return here.
                finishAffinity();
            default:

                break;
        }
    }

    @OnClick({R.id.button_copy})
    public void copy(){
        // Copies whatever the referral field shows, so before a 200 reply fills it, the field's
        // initial text is copied.
        setClipBorad(mContext, refCode.getText().toString());
    }

    public void setClipBorad(Context context, String data){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", data);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(mContext, getString(R.string.text_copy_alert), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_userinfo;
    }
}
