/*
 * Base activity that subclasses extend to share one screen setup, a server fallback chain and two
 * stop requests. In onCreate a subclass supplies the layout id and a context; the toolbar, the
 * nullable back button, menu button and title views, and the loading dialog are then wired in a
 * fixed order. getServerUrl rewrites the base address held in Utils.BASE_URL, and forceStop and
 * tryStop build their request URLs from that same value. Any activity that switches servers
 * therefore changes where later requests from every activity go.
 */
package io.velvato.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bravirel.android.R;

import io.velvato.dialog.LodingDialog;
import io.velvato.network.HttpCall;
import io.velvato.network.HttpRequest;
import io.velvato.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name rather than
     * BaseActivity.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Set in onCreate from getContext(); it stays null until then, so countryCodeToImage and the
     * loading dialog depend on onCreate having run.
     */
    protected Context mContext;
    protected abstract Context getContext();
    // Servers switched to since the last time a failed request gave up
    private int serverSwitches = 0;
    // Switches to the next server in the fallback chain. Returns false on the sixth switch since a
    // request last gave up, so a failed request is resent to five servers at most.
    public boolean getServerUrl() {
        // The cases form one ring of five bases, and an unknown base joins it at the same point as
        // the first case. From an unknown base, five calls visit all five; from a base in the
        // ring, the fifth call returns to the start. The base is rewritten even on the call that
        // returns false.
        switch (Utils.BASE_URL) {
            case "https://203.0.113.10/":
                Utils.BASE_URL = "https://api3.example/";
                break;
            case "https://api2.example/":
                Utils.BASE_URL = "https://api4.example/";
                break;
            case "https://api3.example/":
                Utils.BASE_URL = "https://api2.example/";
                break;
            case "https://api5.example/":
                Utils.BASE_URL = "https://203.0.113.10/";
                break;
            case "https://api4.example/":
                Utils.BASE_URL = "https://api5.example/";
                break;
            default:
                Utils.BASE_URL = "https://api3.example/";
                break;

        }
        // serverSwitches is an instance field, but Utils.BASE_URL is assigned through the class,
        // so each activity counts its own switches while all of them share the base address.
        if (++serverSwitches <= 5) {
            return true;
        }
        serverSwitches = 0;
        return false;
    }
    public void openBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configureToolbar and ButterKnife.bind, because both look
        // up views in it.
        setContentView(this.getLayoutResourceId());
        // Taken before the dialog is created below, because the dialog is built with this context.
        mContext = this.getContext();
        configureToolbar();
        ButterKnife.bind(this);

        loading = new LodingDialog(mContext);
    }
    protected abstract int getLayoutResourceId();

    protected void configureToolbar() {
        // The lookup may return null when a layout has no toolbar; the action bar is then left
        // untouched.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Title, home and up display are all turned off; the title is shown in text_title
            // through setTitle instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    protected Toolbar toolbar;
    // 标题
    protected void setTitle(String str) {
        // text_title is nullable, so this must only be called from screens whose layout contains
        // R.id.text_title.
        text_title.setText(str);
    }

    public Drawable countryCodeToImage(String code) {
        // A null code throws here, since a string switch dereferences its value. Codes are matched
        // exactly and in lower case.
        switch(code) {
            case "kr":
                return mContext.getDrawable(R.drawable.m_flag_korea);
            case "sg":
                return mContext.getDrawable(R.drawable.m_flag_singapore);
            case "hk":
                return mContext.getDrawable(R.drawable.m_flag_hongkong);
            case "in":
                return mContext.getDrawable(R.drawable.m_flag_india);
            case "eg":
                return mContext.getDrawable(R.drawable.m_flag_egypt);
            case "rsa":
                return mContext.getDrawable(R.drawable.m_flag_rsa);
            case "ma":
                return mContext.getDrawable(R.drawable.m_flag_morocco);
            case "tr":
                return mContext.getDrawable(R.drawable.m_flag_turkey);
            case "sa":
                return mContext.getDrawable(R.drawable.m_flag_saudi);
            case "il":
                return mContext.getDrawable(R.drawable.m_flag_israel);
            case "it":
                return mContext.getDrawable(R.drawable.m_flag_italy);
            case "de":
                return mContext.getDrawable(R.drawable.m_flag_germany);
            case "au":
                return mContext.getDrawable(R.drawable.m_flag_australia);
            case "nz":
                return mContext.getDrawable(R.drawable.m_flag_newzealand);
            case "fr":
                return mContext.getDrawable(R.drawable.m_flag_france);
            case "ca":
                return mContext.getDrawable(R.drawable.m_flag_canada);
            case "ar":
                return mContext.getDrawable(R.drawable.m_flag_argentina);
            case "us":
                return mContext.getDrawable(R.drawable.m_flag_usa);
            case "ru":
                return mContext.getDrawable(R.drawable.m_flag_russia);
            case "vn":
                return mContext.getDrawable(R.drawable.m_flag_vietnam);
            case "my":
                return mContext.getDrawable(R.drawable.m_flag_malaysia);
            case "th":
                return mContext.getDrawable(R.drawable.m_flag_thailand);
            case "tw":
                return mContext.getDrawable(R.drawable.m_flag_taiwan);
            case "ae":
                return mContext.getDrawable(R.drawable.m_flag_uae);
            case "br":
                return mContext.getDrawable(R.drawable.m_flag_brazil);
            case "gb":
                return mContext.getDrawable(R.drawable.m_flag_england);
            case "ch":
                return mContext.getDrawable(R.drawable.m_flag_switzerland);
            case "jp":
                return mContext.getDrawable(R.drawable.m_flag_japan);
            case "cn":
                return mContext.getDrawable(R.drawable.m_flag_china);
            case "nl":
                return mContext.getDrawable(R.drawable.m_flag_netherland);
        }
        // Any code not listed, for example "xx" or "KR", gets the Korea flag as well.
        return mContext.getDrawable(R.drawable.m_flag_korea);
    }


    /**
     * These three views are optional, and each field stays null when the layout lacks the matching
     * id.
     */
    @Nullable
    @BindView(R.id.button_back)
    ImageButton btnBack;

    @Nullable
    @BindView(R.id.button_menu)
    ImageButton btnMenu;

    @Nullable
    @BindView(R.id.text_title)
    TextView text_title;

    protected void setMenuButtonEnabled(boolean flag) {
        if (flag) {
            // Like setBackButtonEnabled, this needs button_menu in the layout; GONE also frees the
            // space the button took.
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
        }
    }

    protected void setBackButtonEnabled(boolean flag) {
        if (flag) {
            btnBack.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
        }
    }

    /* ========================================================================================
     * Event handlers for Views
     * ======================================================================================= */
    @OnClick(R.id.button_back)
    @Optional
    protected void onClickBack() {
        finish();
    }

    /* ========================================================================================
    * Global Dialog
    * ======================================================================================= */
    protected LodingDialog loading;

    public void forceStop() {
        HttpCall call = new HttpCall();
        call.setMethodtype(1);
        // The URL is built from whatever base getServerUrl last selected, at the moment of the
        // call.
        call.setUrl(Utils.BASE_URL + Utils.URL_FORCE_STOP);

        HashMap<String, String> params = new HashMap<String, String>();
        // The user id is sent as its string form under the key "id".
        params.put("id", Utils.userID + "");

        call.setParams(params);

        new HttpRequest() {
            @Override
            public void onResponse(String httpresponse) {
                super.onResponse(httpresponse);

                try {
                    // The reply is only parsed as JSON; a parse failure is printed and otherwise
                    // ignored.
                    new JSONObject(httpresponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(call);
    }

    public void tryStop() {
        HttpCall call = new HttpCall();
        call.setMethodtype(1);
        call.setUrl(Utils.BASE_URL + Utils.URL_TURN_OFF);

        HashMap<String, String> params = new HashMap<String, String>();
        // Sends the stored user name and password as form parameters; any response is dropped.
        params.put("username", Utils.userName);
        params.put("password", Utils.userPassword);

        call.setParams(params);

        new HttpRequest() {
            @Override
            public void onResponse(String httpresponse) {
            }
        }.execute(call);
    }
};
