package io.velvato.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravirel.android.R;

/**
 * Builder-style dialog showing a titled page in a WebView. Setters only store values and onCreate
 * applies them, so configure before show().
 */
public class TermsDialog extends Dialog {

    private String title = "";
    private String url = "";

    public TermsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_terms);

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((WebView) findViewById(R.id.web_view)).loadUrl(url);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it, as in
     * SimpleAlertDialog.
     */
    public TermsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TermsDialog setUrl(String url) {
        this.url = url;
        return this;
    }
}
