package com.bravano.vvportal.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;

/**
 * Binds only the unbind-phone button; the other views are looked up by hand in bindViews.
 */
public class RegisterOneFragment_ViewBinding implements Unbinder {
  private RegisterOneFragment target;

  private View unbindPhoneView;

  public RegisterOneFragment_ViewBinding(final RegisterOneFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_unbind_phone, "field 'btnUnBindPhone' and method 'onUnbindPhoneClick'");
    target.btnUnBindPhone = Utils.castView(view, R.id.btn_unbind_phone, "field 'btnUnBindPhone'", TextView.class);
    unbindPhoneView = view;
    // The debouncing listener drops clicks that arrive too soon after one another, on top of
    // ClickGuard in onUnbindPhoneClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUnbindPhoneClick();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterOneFragment target = this.target;
    // A second unbind throws, so onDestroyView() must call unbinder.unbind() exactly once per created view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUnBindPhone = null;

    unbindPhoneView.setOnClickListener(null);
    unbindPhoneView = null;
  }
}
