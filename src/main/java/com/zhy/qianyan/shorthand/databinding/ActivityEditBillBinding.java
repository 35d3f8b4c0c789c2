/*
 * Abstract data binding for the bill editing layout. It holds typed references to the amount
 * input, the type-picker pager, the type icon and name, two divider views and the title bar, plus
 * two bindable values: a time and a bill type. Instances come from inflate or bind, which resolve
 * activity_edit_bill through ViewDataBinding. Values go in through the abstract setters, which the
 * subclass implements to mark them dirty and schedule a rebind. Getters return the last value set.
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
import com.zhy.qianyan.shorthand.bill.gridviewpager.GridViewPager;
import com.zhy.qianyan.shorthand.greendao.QianBillType;
import com.zhy.qianyan.shorthand.view.CustomTitleBar;

public abstract class ActivityEditBillBinding extends ViewDataBinding {
  @NonNull
  public final EditText etAmount;

  @NonNull
  public final GridViewPager gridViewPager;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final CustomTitleBar toolbar;

  @NonNull
  public final TextView tvType;

  /**
   * Boxed time, and null is allowed; the subclass forwards it to the included remark binding
   * rather than rendering it in this layout.
   */
  @Bindable
  protected Long mTime;

  /**
   * The subclass renders this bill type's icon and name into ivType and tvType; it may be null.
   */
  @Bindable
  protected QianBillType mBillType;

  /**
   * Only views with ids are passed in here; the included remark binding stays private to the
   * subclass.
   */
  protected ActivityEditBillBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etAmount, GridViewPager gridViewPager, ImageView ivType, View line1, View line2,
      CustomTitleBar toolbar, TextView tvType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etAmount = etAmount;
    this.gridViewPager = gridViewPager;
    this.ivType = ivType;
    this.line1 = line1;
    this.line2 = line2;
    this.toolbar = toolbar;
    this.tvType = tvType;
  }

  public abstract void setTime(@Nullable Long time);

  @Nullable
  public Long getTime() {
    return mTime;
  }

  public abstract void setBillType(@Nullable QianBillType billType);

  @Nullable
  public QianBillType getBillType() {
    return mBillType;
  }

  /**
   * Uses the default component; attachToRoot decides whether the result is added to root.
   */
  @NonNull
  public static ActivityEditBillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEditBillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEditBillBinding>inflateInternal(inflater, R.layout.activity_edit_bill, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the root gets no parent layout params.
   */
  @NonNull
  public static ActivityEditBillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEditBillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityEditBillBinding>inflateInternal(inflater, R.layout.activity_edit_bill, null, false, component);
  }

  /**
   * view must be the root of an activity_edit_bill layout, because that layout id is what bind is
   * given.
   */
  public static ActivityEditBillBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEditBillBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityEditBillBinding)bind(component, view, R.layout.activity_edit_bill);
  }
}
