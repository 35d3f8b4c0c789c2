/*
 * Holds typed references to the views of the activity_pay_upgrade layout and two nullable Boolean
 * variables, chooseWechatPay and chooseAliPay. The views include four ConstraintLayout containers,
 * a ProgressBar, a CustomTitleBar, and text and image views. Static inflate and bind overloads
 * create or attach a binding for that layout, using DataBindingUtil's default component unless the
 * caller supplies one. The concrete binding they return implements the two abstract setters. The
 * two variables are stored in separate fields, and the getters return them as they are, null
 * included.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.view.CustomTitleBar;

public abstract class ActivityPayUpgradeBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clAliPay;

  @NonNull
  public final ConstraintLayout clPay;

  @NonNull
  public final ConstraintLayout clStorage;

  @NonNull
  public final ConstraintLayout clWechatPay;

  @NonNull
  public final ImageView ivAliPay;

  @NonNull
  public final ImageView ivBottom;

  @NonNull
  public final ImageView ivCloud;

  @NonNull
  public final ImageView ivStorageTryUpgrade;

  @NonNull
  public final ImageView ivWechatPay;

  @NonNull
  public final View line;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CustomTitleBar toolbar;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvPayAmount;

  @NonNull
  public final TextView tvPayAmountRemark;

  @NonNull
  public final TextView tvPayRemark1;

  @NonNull
  public final TextView tvPayRemark2;

  @NonNull
  public final TextView tvPayYear;

  @NonNull
  public final TextView tvStorageDate;

  @NonNull
  public final TextView tvStorageFree;

  @NonNull
  public final TextView tvStorageSubtitle;

  @NonNull
  public final TextView tvStorageTitle;

  @NonNull
  public final TextView tvYearAverage;

  /**
   * Backing value for chooseWechatPay; it is written only by the concrete setter, read by
   * getChooseWechatPay, and null until set.
   */
  @Bindable
  protected Boolean mChooseWechatPay;

  /**
   * Backing value for chooseAliPay, kept apart from mChooseWechatPay; each is read and written on
   * its own.
   */
  @Bindable
  protected Boolean mChooseAliPay;

  /**
   * Stores the 23 views in the alphabetical order of their field names. A concrete binding must
   * pass them in this order, because many arguments share a type, such as thirteen TextViews, and
   * a swap would still compile.
   */
  protected ActivityPayUpgradeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clAliPay, ConstraintLayout clPay, ConstraintLayout clStorage,
      ConstraintLayout clWechatPay, ImageView ivAliPay, ImageView ivBottom, ImageView ivCloud,
      ImageView ivStorageTryUpgrade, ImageView ivWechatPay, View line, ProgressBar progressBar,
      CustomTitleBar toolbar, TextView tvNum, TextView tvPayAmount, TextView tvPayAmountRemark,
      TextView tvPayRemark1, TextView tvPayRemark2, TextView tvPayYear, TextView tvStorageDate,
      TextView tvStorageFree, TextView tvStorageSubtitle, TextView tvStorageTitle,
      TextView tvYearAverage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clAliPay = clAliPay;
    this.clPay = clPay;
    this.clStorage = clStorage;
    this.clWechatPay = clWechatPay;
    this.ivAliPay = ivAliPay;
    this.ivBottom = ivBottom;
    this.ivCloud = ivCloud;
    this.ivStorageTryUpgrade = ivStorageTryUpgrade;
    this.ivWechatPay = ivWechatPay;
    this.line = line;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvNum = tvNum;
    this.tvPayAmount = tvPayAmount;
    this.tvPayAmountRemark = tvPayAmountRemark;
    this.tvPayRemark1 = tvPayRemark1;
    this.tvPayRemark2 = tvPayRemark2;
    this.tvPayYear = tvPayYear;
    this.tvStorageDate = tvStorageDate;
    this.tvStorageFree = tvStorageFree;
    this.tvStorageSubtitle = tvStorageSubtitle;
    this.tvStorageTitle = tvStorageTitle;
    this.tvYearAverage = tvYearAverage;
  }

  /**
   * Left to the concrete binding; getChooseWechatPay only reflects a call here if the
   * implementation stores the value in mChooseWechatPay.
   */
  public abstract void setChooseWechatPay(@Nullable Boolean chooseWechatPay);

  @Nullable
  public Boolean getChooseWechatPay() {
    return mChooseWechatPay;
  }

  /**
   * Left to the concrete binding, which must store the value in mChooseAliPay for getChooseAliPay
   * to return it.
   */
  public abstract void setChooseAliPay(@Nullable Boolean chooseAliPay);

  @Nullable
  public Boolean getChooseAliPay() {
    return mChooseAliPay;
  }

  /**
   * Chains to the component overload with DataBindingUtil's default component; root and
   * attachToRoot are passed through as given.
   */
  @NonNull
  public static ActivityPayUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form for an explicit component: ViewDataBinding inflates
   * R.layout.activity_pay_upgrade with it and returns the typed binding.
   */
  @NonNull
  @Deprecated
  public static ActivityPayUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPayUpgradeBinding>inflateInternal(inflater, R.layout.activity_pay_upgrade, root, attachToRoot, component);
  }

  /**
   * Form with no parent: it chains to the component overload below, which inflates without
   * attaching, so the caller adds the root view itself.
   */
  @NonNull
  public static ActivityPayUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPayUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the inflated root gets no parent layout parameters here.
    return ViewDataBinding.<ActivityPayUpgradeBinding>inflateInternal(inflater, R.layout.activity_pay_upgrade, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_pay_upgrade instead of inflating a new one.
   */
  public static ActivityPayUpgradeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPayUpgradeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding found for the view belongs to activity_pay_upgrade.
    return (ActivityPayUpgradeBinding)bind(component, view, R.layout.activity_pay_upgrade);
  }
}
