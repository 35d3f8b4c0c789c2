/*
 * Declares the seven views of a bill list row and two bindable values, the bill and its bill type.
 * Static inflate and bind helpers use the default binding component. A subclass implements the
 * setters, which record dirty bits and refresh the views. The getters only return the stored
 * fields, which stay null until set.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

/**
 * Binding for item_bill_list, in the form the data-binding compiler generates.
 */
public abstract class ItemBillListBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivCloud;

  @NonNull
  public final android.widget.ImageView ivIcon;

  @NonNull
  public final android.widget.TextView tvAmount;

  @NonNull
  public final android.widget.TextView tvContent;

  @NonNull
  public final android.widget.TextView tvTime;

  @NonNull
  public final android.widget.TextView tvTotal;

  @NonNull
  public final android.widget.TextView tvType;

  /**
   * Set through setBill. Of this object, only its bill time feeds a view, tvTime.
   */
  @Bindable
  protected com.zhy.qianyan.shorthand.greendao.QianBill mBill;

  /**
   * Feeds the icon and type-name views; a null value is passed on to their adapters unchanged.
   */
  @Bindable
  protected com.zhy.qianyan.shorthand.greendao.QianBillType mBillType;

  /**
   * _localFieldCount counts observable slots; the subclass passes 0.
   */
  protected ItemBillListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivCloud,
      android.widget.ImageView ivIcon,
      android.widget.TextView tvAmount,
      android.widget.TextView tvContent,
      android.widget.TextView tvTime,
      android.widget.TextView tvTotal,
      android.widget.TextView tvType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCloud = ivCloud;
    this.ivIcon = ivIcon;
    this.tvAmount = tvAmount;
    this.tvContent = tvContent;
    this.tvTime = tvTime;
    this.tvTotal = tvTotal;
    this.tvType = tvType;
  }

  public abstract void setBill(@Nullable com.zhy.qianyan.shorthand.greendao.QianBill bill);

  @Nullable
  public com.zhy.qianyan.shorthand.greendao.QianBill getBill() {
    return mBill;
  }

  public abstract void setBillType(@Nullable com.zhy.qianyan.shorthand.greendao.QianBillType billType);

  @Nullable
  public com.zhy.qianyan.shorthand.greendao.QianBillType getBillType() {
    return mBillType;
  }

  @NonNull
  public static ItemBillListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root is only used for layout parameters and the row is not added to
    // it.
    return ViewDataBinding.<ItemBillListBinding>inflateInternal(inflater, R.layout.item_bill_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemBillListBinding bind(@NonNull View view) {
    return (ItemBillListBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_bill_list);
  }
}
