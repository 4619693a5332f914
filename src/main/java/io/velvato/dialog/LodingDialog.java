package io.velvato.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.bravirel.android.R;

/**
 * The loading dialog every BaseActivity holds. show, hide and dismiss are Dialog's own.
 */
public class LodingDialog extends Dialog {

    public LodingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }
}
