/*
 * Connects TermsActivity to its layout. The constructor finds each required view under the source
 * view, stores it in the activity's fields and attaches listeners that call back into the
 * activity; unbind undoes all of it. The four views with listeners are also kept here, because
 * unbind must remove those listeners after the activity's fields are cleared. A binding can be
 * unbound once; a second call throws.
 */
package io.velvato.ui.terms;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravirel.android.R;

import io.velvato.ui.BaseActivity_ViewBinding;

public class TermsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TermsActivity target;

  private View checkUseView;
  private View checkPrivacyView;
  private View buttonUseView;
  private View buttonPrivacyView;

  public TermsActivity_ViewBinding(TermsActivity target) {
    // Without an explicit source, views are looked up under the activity window's decor view,
    // which holds the whole content.
    this(target, target.getWindow().getDecorView());
  }

  public TermsActivity_ViewBinding(final TermsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The text names the field and method for the error thrown when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.check_use, "field 'checkUse' and method 'checkTerms'");
    target.checkUse = Utils.castView(view, R.id.check_use, "field 'checkUse'", CheckBox.class);
    checkUseView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.check_privacy, "field 'checkPrivacy' and method 'checkTerms'");
    target.checkPrivacy = Utils.castView(view, R.id.check_privacy, "field 'checkPrivacy'", CheckBox.class);
    checkPrivacyView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkTerms();
      }
    });
    // The next button gets no listener here, so unbind only has to clear its field.
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.button_next, "field 'btnNext'", Button.class);
    view = Utils.findRequiredView(source, R.id.button_use, "method 'onTermsShowClick'");
    buttonUseView = view;
    // The debouncing listener ignores clicks that follow too quickly after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsShowClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_privacy, "method 'onTermsShowClick'");
    buttonPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsShowClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TermsActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkUse = null;
    target.checkPrivacy = null;
    target.btnNext = null;

    ((CompoundButton) checkUseView).setOnCheckedChangeListener(null);
    checkUseView = null;
    ((CompoundButton) checkPrivacyView).setOnCheckedChangeListener(null);
    checkPrivacyView = null;
    buttonUseView.setOnClickListener(null);
    buttonUseView = null;
    buttonPrivacyView.setOnClickListener(null);
    buttonPrivacyView = null;

    super.unbind();
  }
}
