/*
 * Connects SelectPaymentActivity to its layout. The constructor finds each required view by id,
 * stores it in the activity's fields, and attaches click listeners that forward to PaymentClick or
 * requestPaymentClick. The clickable views are also kept here, so that unbind can detach their
 * listeners and clear every field the constructor set.
 */
package io.velvato.ui.payment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravirel.android.R;

import io.velvato.ui.BaseActivity_ViewBinding;

public class SelectPaymentActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SelectPaymentActivity target;

  private View unionpayView;
  private View visaMasterView;
  private View tossView;
  private View kakaoView;
  private View paymentButtonView;

  public SelectPaymentActivity_ViewBinding(SelectPaymentActivity target) {
    // When no root view is given, views are looked up under the decor view of the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public SelectPaymentActivity_ViewBinding(final SelectPaymentActivity target, View source) {
    super(target, source);

    this.target = target;

    // Butter Knife's findRequired helpers throw if the id is missing or the view has the wrong
    // type; the quoted text names the field in that error message.
    target.textItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'textItemName'", TextView.class);
    target.textItemPrice = Utils.findRequiredViewAsType(source, R.id.itme_price, "field 'textItemPrice'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.unionpay, "field 'btnUnionpay' and method 'PaymentClick'");
    target.btnUnionpay = Utils.castView(view, R.id.unionpay, "field 'btnUnionpay'", RadioButton.class);
    unionpayView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another one, so a quick
    // double tap calls PaymentClick once. All four radio buttons share this handler, and
    // PaymentClick tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.PaymentClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.visa_master, "field 'btnVisaMaster' and method 'PaymentClick'");
    target.btnVisaMaster = Utils.castView(view, R.id.visa_master, "field 'btnVisaMaster'", RadioButton.class);
    visaMasterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.PaymentClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toss, "field 'btnToss' and method 'PaymentClick'");
    target.btnToss = Utils.castView(view, R.id.toss, "field 'btnToss'", RadioButton.class);
    tossView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.PaymentClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.kakao, "field 'btnKaKao' and method 'PaymentClick'");
    target.btnKaKao = Utils.castView(view, R.id.kakao, "field 'btnKaKao'", RadioButton.class);
    kakaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.PaymentClick(p0);
      }
    });
    // The pay button is bound only for its click, so no activity field is assigned for it.
    view = Utils.findRequiredView(source, R.id.button_payment, "method 'requestPaymentClick'");
    paymentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestPaymentClick();
      }
    });
  }

  @Override
  public void unbind() {
    SelectPaymentActivity target = this.target;
    // A second unbind fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textItemName = null;
    target.textItemPrice = null;
    target.btnUnionpay = null;
    target.btnVisaMaster = null;
    target.btnToss = null;
    target.btnKaKao = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity once it is unbound.
    unionpayView.setOnClickListener(null);
    unionpayView = null;
    visaMasterView.setOnClickListener(null);
    visaMasterView = null;
    tossView.setOnClickListener(null);
    tossView = null;
    kakaoView.setOnClickListener(null);
    kakaoView = null;
    paymentButtonView.setOnClickListener(null);
    paymentButtonView = null;

    super.unbind();
  }
}
