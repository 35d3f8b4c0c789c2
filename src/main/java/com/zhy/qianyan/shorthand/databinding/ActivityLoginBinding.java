/*
 * Holds typed references to the views of the activity_login layout and two nullable bindable
 * variables, view and codeLogin. The views are edit texts, image views, text views, plain views, a
 * checkbox and two layout containers. Static inflate and bind overloads create or attach a binding
 * for that layout, with DataBindingUtil's default component or one the caller gives. The concrete
 * binding that comes back supplies the two abstract setters, and the getters return the stored
 * fields as they are, null included.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final LinearLayout agreeLayout;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivLogin;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivPasswordVisibility;

  @NonNull
  public final ImageView ivQQ;

  @NonNull
  public final ImageView ivWeChat;

  @NonNull
  public final View lineAccount;

  @NonNull
  public final View lineCode;

  @NonNull
  public final View linePassword;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvForgetPassword;

  @NonNull
  public final TextView tvLoginType;

  @NonNull
  public final TextView tvQuickLogin;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView userAgreeHint;

  @NonNull
  public final TextView userAgreement;

  @NonNull
  public final ConstraintLayout verifyLayout;

  /**
   * Holds whatever View the caller passes to setView; the getter returns it as is, and it is null
   * when never set.
   */
  @Bindable
  protected View mView;

  /**
   * Backing value for codeLogin; null is allowed, and getCodeLogin returns it without unboxing.
   */
  @Bindable
  protected Boolean mCodeLogin;

  /**
   * Parameters follow the alphabetical order of the field names, not layout order, and each is
   * stored unchanged. A concrete binding must pass them in exactly this sequence, because several
   * share a type, such as the three EditText arguments, and a swap would still compile.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox agreeCheckBox, LinearLayout agreeLayout, EditText etAccount, EditText etCode,
      EditText etPassword, ImageView ivBack, ImageView ivLogin, ImageView ivLogo,
      ImageView ivPasswordVisibility, ImageView ivQQ, ImageView ivWeChat, View lineAccount,
      View lineCode, View linePassword, TextView tvCode, TextView tvForgetPassword,
      TextView tvLoginType, TextView tvQuickLogin, TextView tvTitle, ImageView userAgreeHint,
      TextView userAgreement, ConstraintLayout verifyLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreeCheckBox = agreeCheckBox;
    this.agreeLayout = agreeLayout;
    this.etAccount = etAccount;
    this.etCode = etCode;
    this.etPassword = etPassword;
    this.ivBack = ivBack;
    this.ivLogin = ivLogin;
    this.ivLogo = ivLogo;
    this.ivPasswordVisibility = ivPasswordVisibility;
    this.ivQQ = ivQQ;
    this.ivWeChat = ivWeChat;
    this.lineAccount = lineAccount;
    this.lineCode = lineCode;
    this.linePassword = linePassword;
    this.tvCode = tvCode;
    this.tvForgetPassword = tvForgetPassword;
    this.tvLoginType = tvLoginType;
    this.tvQuickLogin = tvQuickLogin;
    this.tvTitle = tvTitle;
    this.userAgreeHint = userAgreeHint;
    this.userAgreement = userAgreement;
    this.verifyLayout = verifyLayout;
  }

  /**
   * Left to the concrete binding; getView only reflects a call here if the implementation stores
   * the argument in mView.
   */
  public abstract void setView(@Nullable View view);

  @Nullable
  public View getView() {
    return mView;
  }

  /**
   * Left to the concrete binding, which must store the value in mCodeLogin for getCodeLogin to
   * return it.
   */
  public abstract void setCodeLogin(@Nullable Boolean codeLogin);

  @Nullable
  public Boolean getCodeLogin() {
    return mCodeLogin;
  }

  /**
   * Chains to the component overload with DataBindingUtil's default component; root and
   * attachToRoot are passed through as given.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form for an explicit component: ViewDataBinding inflates R.layout.activity_login
   * with it and returns the typed binding.
   */
  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add binding.getRoot() to a
   * window or container itself.
   */
  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_login instead of inflating a new one.
   */
  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding found for the view belongs to activity_login.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
