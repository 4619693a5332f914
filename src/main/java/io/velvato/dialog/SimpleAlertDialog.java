/*
 * Builds a reusable alert dialog with a title, a message, an icon picked by type and up to three
 * buttons. Each setter only stores a value and returns `this` for chaining. `onCreate` reads the
 * stored values once and applies them to the bound views. So every setter must be called before
 * the first `show()`, and later calls do not change views that already exist. Without setters the
 * dialog shows the alert icon, empty text and no buttons.
 */
package io.velvato.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravirel.android.R;

public class SimpleAlertDialog extends Dialog {

    public enum AlertType {
        ALERT,
        ERROR,
        WARNING,
        SUCCESS
    }

    /**
     * dialog_alert must contain all six.
     */
    @BindView(com.bravirel.android.R.id.button_confrim)
    Button btnConfirm;
    @BindView(com.bravirel.android.R.id.button_cancel)
    Button btnCancel;
    @BindView(com.bravirel.android.R.id.button_cancel2)
    Button btnCancel2;

    @BindView(com.bravirel.android.R.id.title)
    TextView text_title;
    @BindView(com.bravirel.android.R.id.message)
    TextView text_message;
    @BindView(com.bravirel.android.R.id.icon)
    ImageView icon;

    private Context mContext;
    /**
     * Picks the icon in `setIcon`. It defaults to `ALERT`.
     */
    private AlertType type = AlertType.ALERT;
    private String title = "";
    private String message = "";

    /**
     * All buttons start hidden, so a button appears only after its `set...Button(true)` call.
     */
    private boolean btnConfirmVisible = false;
    private boolean btnCancelVisible = false;
    private boolean btnCancel2Visible = false;

    /**
     * Null means the label from the layout is kept.
     */
    private String confirmText = null;
    private String cancleText = null;

    private View.OnClickListener btnConfirmListener;
    private View.OnClickListener btnCancelListener;
    private View.OnClickListener btnCancelListener2;


    public SimpleAlertDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bravirel.android.R.layout.dialog_alert);

        // Must come after `setContentView`; every view field stays null until this runs.
        ButterKnife.bind(this);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Applied after binding because `setIcon` writes to the bound `icon` view.
        setIcon(type);

        setbtnConfirm(btnConfirmVisible);
        setBtnCancel(btnCancelVisible);
        setBtnCancel2(btnCancel2Visible);
        text_title.setText(title);
        text_message.setText(message);
        // A null listener leaves that button without a handler. Clicks never dismiss the dialog
        // unless the listener calls `dismiss()` itself.
        btnConfirm.setOnClickListener(btnConfirmListener);
        btnCancel.setOnClickListener(btnCancelListener);
        btnCancel2.setOnClickListener(btnCancelListener2);
        if (confirmText != null)
            btnConfirm.setText(confirmText);
        if (cancleText != null)
            btnCancel.setText(cancleText);
        // Touches outside the dialog no longer close it. The back key still can, because
        // cancelability is left as it is.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Maps each of the four types to one drawable. The `default` branch leaves the layout's own
     * image in place.
     */
    private void setIcon(AlertType type)
    {
        switch (type) {
            case ALERT:
                icon.setImageDrawable(super.getContext().getDrawable(com.bravirel.android.R.drawable.outline_notification_important_black_48));
                break;
            case ERROR:
                icon.setImageDrawable(super.getContext().getDrawable(com.bravirel.android.R.drawable.outline_error_outline_black_48));
                break;
            case WARNING:
                icon.setImageDrawable(super.getContext().getDrawable(com.bravirel.android.R.drawable.round_warning_black_48));
                break;
            case SUCCESS:
                icon.setImageDrawable(super.getContext().getDrawable(com.bravirel.android.R.drawable.round_check_circle_outline_black_48));
                break;
            default:
                break;
        }
    }

    /**
     * `GONE` rather than `INVISIBLE`, so hidden buttons take up no room in the layout.
     */
    private void setbtnConfirm(boolean visible){
        if (visible){
            btnConfirm.setVisibility(View.VISIBLE);
        }
        else{
            btnConfirm.setVisibility(View.GONE);
        }
    }

    private void setBtnCancel(boolean visible){
        if (visible){
            btnCancel.setVisibility(View.VISIBLE);
        }
        else{
            btnCancel.setVisibility(View.GONE);
        }
    }
    private void setBtnCancel2(boolean visible){
        if (visible){
            btnCancel2.setVisibility(View.VISIBLE);
        }
        else{
            btnCancel2.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Controls the second cancel button, which has its own visibility flag and listener and no
     * text setter.
     */
    public SimpleAlertDialog setCancelButton2(boolean isVisible){
        this.btnCancel2Visible = isVisible;
        return this;
    }
    public SimpleAlertDialog setCancel2OnClick(View.OnClickListener onClickListener){
        this.btnCancelListener2 = onClickListener;
        return this;
    }

    public SimpleAlertDialog setAlertType(AlertType type){
        this.type = type;
        return this;
    }

    /**
     * This overload takes a `String`, so calls with a `String` argument land here and fill the
     * `text_title` view rather than the window title.
     */
    public SimpleAlertDialog setTitle(String title){
        this.title = title;
        return this;
    }
    public SimpleAlertDialog setMessage(String message){
        this.message = message;
        return this;
    }

    /**
     * Like the other setters, this only takes effect if called before `onCreate` runs.
     */
    public SimpleAlertDialog setConfirmButton(boolean isVisible){
        this.btnConfirmVisible = isVisible;
        return this;
    }
    public SimpleAlertDialog setCancelButton(boolean isVisible){
        this.btnCancelVisible = isVisible;
        return this;
    }

    public SimpleAlertDialog setConfirmOnClick(View.OnClickListener onClickListener){
        this.btnConfirmListener = onClickListener;
        return this;
    }
    public SimpleAlertDialog setCancelOnClick(View.OnClickListener onClickListener){
        this.btnCancelListener = onClickListener;
        return this;
    }
    public SimpleAlertDialog setConfirmText(String text){
        this.confirmText = text;
        return this;
    }
    /**
     * Changes only the first cancel button's label. `btnCancel2` keeps the label from its layout.
     */
    public SimpleAlertDialog setCancleText(String text){
        this.cancleText = text;
        return this;
    }

}
