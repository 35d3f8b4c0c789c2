/*
 * Declares the register-user layout's typed view fields, its bindable selectedMan flag, and static
 * entry points that inflate the layout or attach to a view already inflated from it. A subclass
 * finds the views and passes them in through the protected constructor. setSelectedMan is left to
 * that subclass, which stores the value and schedules the rebind that styles tvMan and tvWoman.
 * Callers obtain an instance through inflate or bind.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.view.CustomTitleBar;

public abstract class ActivityRegisterUserBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clAvatar;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivConfirm;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final View line;

  @NonNull
  public final CustomTitleBar toolbar;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvMan;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvWoman;

  /**
   * Stays null until set. The binding pass reads null as false, which gives the selected look to
   * tvWoman rather than tvMan.
   */
  @Bindable
  protected Boolean mSelectedMan;

  /**
   * _localFieldCount is the number of observable fields the subclass watches. The views are stored
   * exactly as received, so the subclass must pass them in this parameter order.
   */
  protected ActivityRegisterUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clAvatar, EditText etNickname, ImageView ivAvatar, ImageView ivConfirm,
      ImageView ivEdit, View line, CustomTitleBar toolbar, TextView tvAvatar, TextView tvMan,
      TextView tvNickname, TextView tvWoman) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clAvatar = clAvatar;
    this.etNickname = etNickname;
    this.ivAvatar = ivAvatar;
    this.ivConfirm = ivConfirm;
    this.ivEdit = ivEdit;
    this.line = line;
    this.toolbar = toolbar;
    this.tvAvatar = tvAvatar;
    this.tvMan = tvMan;
    this.tvNickname = tvNickname;
    this.tvWoman = tvWoman;
  }

  /**
   * An implementation has to store the value in mSelectedMan and request a rebind, or the two
   * gender views keep their old style.
   */
  public abstract void setSelectedMan(@Nullable Boolean selectedMan);

  @Nullable
  public Boolean getSelectedMan() {
    return mSelectedMan;
  }

  @NonNull
  public static ActivityRegisterUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent. With attachToRoot true, the new tree is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRegisterUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_register_user and returns the binding created for it.
    return ViewDataBinding.<ActivityRegisterUserBinding>inflateInternal(inflater, R.layout.activity_register_user, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRegisterUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the tree is not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRegisterUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the new tree detached.
    return ViewDataBinding.<ActivityRegisterUserBinding>inflateInternal(inflater, R.layout.activity_register_user, null, false, component);
  }

  public static ActivityRegisterUserBinding bind(@NonNull View view) {
    // Returns the binding for a view that was already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRegisterUserBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from activity_register_user.
    return (ActivityRegisterUserBinding)bind(component, view, R.layout.activity_register_user);
  }
}
