/*
 * Exposes the views of the activity_edit_user_info layout as public final fields and holds four
 * bindable values: isMan, phone, isThirdPartyLogin and a View. ActivityEditUserInfoBindingImpl
 * implements the abstract setters, and the getters return whatever was last stored. The static
 * inflate and bind methods pass R.layout.activity_edit_user_info to ViewDataBinding, which builds
 * the concrete binding. Code therefore gets instances through these factories and then calls the
 * setters to fill the views.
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

public abstract class ActivityEditUserInfoBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clAvatar;

  @NonNull
  public final ConstraintLayout clBindingPhone;

  @NonNull
  public final ConstraintLayout clRemark;

  @NonNull
  public final ConstraintLayout clSetPassword;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final EditText etRemark;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivBindingPhoneMore;

  @NonNull
  public final ImageView ivGender;

  @NonNull
  public final ImageView ivNickname;

  @NonNull
  public final View line;

  @NonNull
  public final CustomTitleBar toolbar;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvGender;

  @NonNull
  public final TextView tvGenderTitle;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvRemarkLength;

  /**
   * Boxed Boolean; the implementation unboxes it with safeUnbox, so null is treated as false and
   * tvGender shows the woman string.
   */
  @Bindable
  protected Boolean mIsMan;

  /**
   * Shown in an untagged text view held only by the implementation.
   */
  @Bindable
  protected String mPhone;

  /**
   * When true, the implementation hides clSetPassword with View.GONE; false shows it, and null
   * leaves it visible.
   */
  @Bindable
  protected Boolean mIsThirdPartyLogin;

  /**
   * The implementation stores this value without marking it dirty or requesting a rebind, so
   * setting it alone updates no view.
   */
  @Bindable
  protected View mView;

  /**
   * The view arguments arrive from the subclass in a fixed order taken from its bindings array.
   * Their types must match the layout, and _localFieldCount is 0 for this layout.
   */
  protected ActivityEditUserInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clAvatar, ConstraintLayout clBindingPhone, ConstraintLayout clRemark,
      ConstraintLayout clSetPassword, EditText etNickname, EditText etRemark, ImageView ivAvatar,
      ImageView ivBindingPhoneMore, ImageView ivGender, ImageView ivNickname, View line,
      CustomTitleBar toolbar, TextView tvAvatar, TextView tvGender, TextView tvGenderTitle,
      TextView tvNickname, TextView tvRemark, TextView tvRemarkLength) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clAvatar = clAvatar;
    this.clBindingPhone = clBindingPhone;
    this.clRemark = clRemark;
    this.clSetPassword = clSetPassword;
    this.etNickname = etNickname;
    this.etRemark = etRemark;
    this.ivAvatar = ivAvatar;
    this.ivBindingPhoneMore = ivBindingPhoneMore;
    this.ivGender = ivGender;
    this.ivNickname = ivNickname;
    this.line = line;
    this.toolbar = toolbar;
    this.tvAvatar = tvAvatar;
    this.tvGender = tvGender;
    this.tvGenderTitle = tvGenderTitle;
    this.tvNickname = tvNickname;
    this.tvRemark = tvRemark;
    this.tvRemarkLength = tvRemarkLength;
  }

  /**
   * The implementation marks the value dirty and requests a rebind, so tvGender changes on the
   * next binding pass.
   */
  public abstract void setIsMan(@Nullable Boolean isMan);

  @Nullable
  public Boolean getIsMan() {
    return mIsMan;
  }

  public abstract void setPhone(@Nullable String phone);

  @Nullable
  public String getPhone() {
    return mPhone;
  }

  /**
   * Like setIsMan, this setter only schedules the visibility change for clSetPassword.
   */
  public abstract void setIsThirdPartyLogin(@Nullable Boolean isThirdPartyLogin);

  @Nullable
  public Boolean getIsThirdPartyLogin() {
    return mIsThirdPartyLogin;
  }

  /**
   * Unlike the other setters, the implementation of this one only stores the reference.
   */
  public abstract void setView(@Nullable View view);

  @Nullable
  public View getView() {
    return mView;
  }

  /**
   * Uses the default binding component; if attachToRoot is true, the inflated layout is added to
   * root.
   */
  @NonNull
  public static ActivityEditUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEditUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding that the data-binding library
    // maps to this layout id.
    return ViewDataBinding.<ActivityEditUserInfoBinding>inflateInternal(inflater, R.layout.activity_edit_user_info, root, attachToRoot, component);
  }

  /**
   * Without a parent, the root view's layout parameters are not resolved against any container.
   */
  @NonNull
  public static ActivityEditUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEditUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityEditUserInfoBinding>inflateInternal(inflater, R.layout.activity_edit_user_info, null, false, component);
  }

  /**
   * Binds an already inflated view, which is expected to be the root of an activity_edit_user_info
   * layout.
   */
  public static ActivityEditUserInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEditUserInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The library returns a general ViewDataBinding, so it is cast to this layout's binding type.
    return (ActivityEditUserInfoBinding)bind(component, view, R.layout.activity_edit_user_info);
  }
}
