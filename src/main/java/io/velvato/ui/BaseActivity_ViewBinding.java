/*
 * Binds BaseActivity's back button, menu button and title fields from a view tree and attaches the
 * back-button click. unbind later clears those fields and the listener, and it may run only once.
 */
package io.velvato.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravirel.android.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  private View view7f0a0103;

  public BaseActivity_ViewBinding(BaseActivity target) {
    // Binds against the window's decor view, so views anywhere in the activity's layout are found.
    this(target, target.getWindow().getDecorView());
  }

  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.button_back);
    target.btnBack = Utils.castView(view, R.id.button_back, "field 'btnBack'", ImageButton.class);
    // The listener is only attached and remembered when the layout has a back button.
    if (view != null) {
      view7f0a0103 = view;
      // The debouncing listener drops extra clicks that arrive before the first one is handled, so
      // finish() is not triggered twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickBack();
        }
      });
    }
    target.btnMenu = Utils.findOptionalViewAsType(source, R.id.button_menu, "field 'btnMenu'", ImageButton.class);
    target.text_title = Utils.findOptionalViewAsType(source, R.id.text_title, "field 'text_title'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    // A second call throws, because the target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.btnMenu = null;
    target.text_title = null;

    if (view7f0a0103 != null) {
      // The listener is removed so the view no longer calls back into the activity.
      view7f0a0103.setOnClickListener(null);
      view7f0a0103 = null;
    }
  }
}
