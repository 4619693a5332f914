/*
 * Connects UserInfoActivity to its layout: five text views are looked up and stored in the
 * activity's fields, and the copy button gets a debouncing click listener that calls copy. unbind
 * clears those fields and the listener, and may be run only once.
 */
package io.velvato.ui.userinfo;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravirel.android.R;

import io.velvato.ui.BaseActivity_ViewBinding;

public class UserInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private UserInfoActivity target;

  private View buttonCopyView;

  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // With no source given, lookups start at the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'name'", TextView.class);
    target.refCode = Utils.findRequiredViewAsType(source, R.id.text_refcode, "field 'refCode'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'email'", TextView.class);
    target.expiration = Utils.findRequiredViewAsType(source, R.id.text_expiration, "field 'expiration'", TextView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.text_item, "field 'item'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_copy, "method 'copy'");
    // Kept so unbind can remove the listener after the activity reference is gone.
    buttonCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copy();
      }
    });
  }

  @Override
  public void unbind() {
    UserInfoActivity target = this.target;
    // A second unbind throws here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.refCode = null;
    target.email = null;
    target.expiration = null;
    target.item = null;

    buttonCopyView.setOnClickListener(null);
    buttonCopyView = null;

    super.unbind();
  }
}
