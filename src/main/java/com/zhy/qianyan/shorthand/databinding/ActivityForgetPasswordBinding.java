/*
 * Holds typed references to the views of the activity_forget_password layout and one nullable
 * Boolean variable, forgetPassword. It also offers static factories that inflate or bind that
 * layout. Each inflate or bind overload either supplies DataBindingUtil's default component or
 * passes on a component the caller gives, and ViewDataBinding returns a binding of this type. How
 * setForgetPassword carries the value to the views is left to the concrete binding that comes
 * back.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public abstract class ActivityForgetPasswordBinding extends ViewDataBinding {
  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPasswordAgain;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivConfirm;

  @NonNull
  public final View lineAccount;

  @NonNull
  public final View lineCode;

  @NonNull
  public final View linePassword;

  @NonNull
  public final View linePasswordAgain;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Backing value for forgetPassword; it is null until a setter stores one, and getForgetPassword
   * returns it without unboxing, so callers must handle null.
   */
  @Bindable
  protected Boolean mForgetPassword;

  /**
   * Receives the views already located by the concrete binding and keeps them in the public final
   * fields; _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected ActivityForgetPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etAccount, EditText etCode, EditText etPassword, EditText etPasswordAgain,
      ImageView ivBack, ImageView ivConfirm, View lineAccount, View lineCode, View linePassword,
      View linePasswordAgain, TextView tvCode, TextView tvSubtitle, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etAccount = etAccount;
    this.etCode = etCode;
    this.etPassword = etPassword;
    this.etPasswordAgain = etPasswordAgain;
    this.ivBack = ivBack;
    this.ivConfirm = ivConfirm;
    this.lineAccount = lineAccount;
    this.lineCode = lineCode;
    this.linePassword = linePassword;
    this.linePasswordAgain = linePasswordAgain;
    this.tvCode = tvCode;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  /**
   * Left to the concrete binding, which must store the value in mForgetPassword for
   * getForgetPassword to return it.
   */
  public abstract void setForgetPassword(@Nullable Boolean forgetPassword);

  @Nullable
  public Boolean getForgetPassword() {
    return mForgetPassword;
  }

  /**
   * Chains to the component overload with DataBindingUtil's default component; root and
   * attachToRoot are passed through as given.
   */
  @NonNull
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form for an explicit component: ViewDataBinding inflates
   * R.layout.activity_forget_password with it and returns the typed binding.
   */
  @NonNull
  @Deprecated
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityForgetPasswordBinding>inflateInternal(inflater, R.layout.activity_forget_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller must add the returned root view
   * to a container itself.
   */
  @NonNull
  @Deprecated
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityForgetPasswordBinding>inflateInternal(inflater, R.layout.activity_forget_password, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_forget_password instead of inflating a new one.
   */
  public static ActivityForgetPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityForgetPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding found for the view belongs to activity_forget_password.
    return (ActivityForgetPasswordBinding)bind(component, view, R.layout.activity_forget_password);
  }
}
