/*
 * Finds the six views of `SimpleAlertDialog` in its window and assigns them to the dialog's
 * fields. `unbind()` nulls them again. No click listeners are set here, because the dialog
 * attaches its own in `onCreate`.
 */
package io.velvato.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravirel.android.R;

/**
 * Binds SimpleAlertDialog's views.
 */
public class SimpleAlertDialog_ViewBinding implements Unbinder {
  private SimpleAlertDialog target;

  @UiThread
  public SimpleAlertDialog_ViewBinding(SimpleAlertDialog target) {
    // Looks in the decor view, so `setContentView(dialog_alert)` must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SimpleAlertDialog_ViewBinding(SimpleAlertDialog target, View source) {
    this.target = target;

    // Each lookup fails if its id is missing from the layout or the view has a different type.
    // That is why the layout needs every one of these ids.
    target.text_title = Utils.findRequiredViewAsType(source, R.id.title, "field 'text_title'", TextView.class);
    target.text_message = Utils.findRequiredViewAsType(source, R.id.message, "field 'text_message'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.button_confrim, "field 'btnConfirm'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'btnCancel'", Button.class);
    target.btnCancel2 = Utils.findRequiredViewAsType(source, R.id.button_cancel2, "field 'btnCancel2'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleAlertDialog target = this.target;
    // Guards against a second `unbind()`. The target is cleared before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields are cleared. Listeners that the dialog attached stay on the views.
    target.text_title = null;
    target.text_message = null;
    target.icon = null;
    target.btnConfirm = null;
    target.btnCancel = null;
    target.btnCancel2 = null;
  }
}
