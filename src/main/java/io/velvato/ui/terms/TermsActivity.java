/*
 * Holds two agreement checkboxes and enables the next button only when both are checked; two
 * buttons open a dialog showing the matching policy page. Views and listeners are attached through
 * TermsActivity_ViewBinding, which routes both checkbox changes to checkTerms and both buttons to
 * onTermsShowClick.
 */
package io.velvato.ui.terms;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bravirel.android.R;

import io.velvato.dialog.TermsDialog;
import io.velvato.ui.BaseActivity;

public class TermsActivity extends BaseActivity {

    @BindView(R.id.check_use) CheckBox checkUse;
    @BindView(R.id.check_privacy) CheckBox checkPrivacy;
    @BindView(R.id.button_next) Button btnNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setBackButtonEnabled(true);
        super.setTitle(getString(R.string.title_terms));
    }

    @OnClick({R.id.button_use, R.id.button_privacy})
    public void onTermsShowClick(View view){
        Log.d(TAG, "onShowClick: ");
        // Both buttons share this handler, so the clicked view's id picks the title and page; any
        // other id does nothing.
        switch (view.getId()){
            case R.id.button_use:
                new TermsDialog(mContext)
                        .setTitle(getString(R.string.text_use_terms))
                        .setUrl("https://www.vendor.example/policy/service")
                        .show();
                break;
            case R.id.button_privacy:
                new TermsDialog(mContext)
                        .setTitle(getString(R.string.text_privacy_terms))
                        .setUrl("https://www.vendor.example/policy/privacy")
                        .show();
                break;
        }
    }

    @OnCheckedChanged({R.id.check_use, R.id.check_privacy})
    public void checkTerms(){
        Log.d(TAG, "checkTerms: ");
        // Runs on every change of either box, so the button follows the pair: with use checked and
        // privacy unchecked, it stays disabled.
        if(checkUse.isChecked() && checkPrivacy.isChecked()) {
            btnNext.setEnabled(true);
        }
        else{
            btnNext.setEnabled(false);
        }
    }


    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_terms;
    }
}
