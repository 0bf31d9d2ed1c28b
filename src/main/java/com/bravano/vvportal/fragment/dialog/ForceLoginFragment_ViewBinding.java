/*
 * Binds the login panel's views to ForceLoginFragment's fields, and clears them again when the
 * fragment calls unbind from onDestroyView. The constructor fills each bound field from the
 * inflated view, and unbind sets each of them back to null, so the fragment must not read these
 * fields once its view is gone.
 */
package com.bravano.vvportal.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.quabenex.apkysf1.R;

public class ForceLoginFragment_ViewBinding implements Unbinder {
  private ForceLoginFragment fragment;

  public ForceLoginFragment_ViewBinding(ForceLoginFragment fragment, View view) {
    this.fragment = fragment;

    // Each lookup throws if the id is missing from the view and names the field in the message;
    // the typed lookups also check the view's class.
    fragment.ivLogo = Utils.findRequiredViewAsType(view, R.id.iv_force_logo, "field 'ivLogo'", NetworkImageView.class);
    fragment.etAccount = Utils.findRequiredViewAsType(view, R.id.et_force_account, "field 'etAccount'", EditText.class);
    fragment.etPwd = Utils.findRequiredViewAsType(view, R.id.et_force_pwd, "field 'etPwd'", EditText.class);
    fragment.btnLogin = Utils.findRequiredViewAsType(view, R.id.btn_force_login, "field 'btnLogin'", Button.class);
    fragment.btnGuestLogin = Utils.findRequiredViewAsType(view, R.id.btn_force_guest_login, "field 'btnGuestLogin'", Button.class);
    fragment.btnForgetPwd = Utils.findRequiredViewAsType(view, R.id.btn_force_forget_pwd, "field 'btnForgetPwd'", Button.class);
    fragment.btnRegister = Utils.findRequiredViewAsType(view, R.id.btn_force_register, "field 'btnRegister'", Button.class);
    fragment.btnQQ = Utils.findRequiredView(view, R.id.rl_force_qq_login, "field 'btnQQ'");
    fragment.btnWeiXin = Utils.findRequiredView(view, R.id.rl_force_weixin_login, "field 'btnWeiXin'");
    fragment.thirdBtnGroup = Utils.findRequiredView(view, R.id.rl_force_login_btn_group, "field 'thirdBtnGroup'");
    fragment.splitView = Utils.findRequiredView(view, R.id.split_line, "field 'splitView'");
    fragment.groupPro = Utils.findRequiredView(view, R.id.group_pro, "field 'groupPro'");
  }

  @Override
  public void unbind() {
    ForceLoginFragment target = fragment;
    // A second unbind throws, because the first call clears the fragment reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    fragment = null;

    target.ivLogo = null;
    target.etAccount = null;
    target.etPwd = null;
    target.btnLogin = null;
    target.btnGuestLogin = null;
    target.btnForgetPwd = null;
    target.btnRegister = null;
    target.btnQQ = null;
    target.btnWeiXin = null;
    target.thirdBtnGroup = null;
    target.splitView = null;
    target.groupPro = null;
  }
}
