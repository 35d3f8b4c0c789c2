/*
 * Declares the bill detail dialog's typed views, its two bindable inputs (a QianBill and a
 * QianBillType), and static entry points that inflate dialog_bill_detail or attach to an existing
 * view. A subclass finds the views, passes them through the protected constructor and implements
 * both setters. Those setters store the inputs and schedule the rebind that fills the icon, type
 * name, content and date views. The getters return the last value set, or null before any set
 * call.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.greendao.QianBill;
import com.zhy.qianyan.shorthand.greendao.QianBillType;

public abstract class DialogBillDetailBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvPayType;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final TextView tvWeek;

  /**
   * Feeds the icon and type-name views. It is kept separate from mBill so each input can trigger
   * its own rebind.
   */
  @Bindable
  protected QianBillType mBillType;

  /**
   * Supplies the content text and the bill time that the date, day and week views display.
   */
  @Bindable
  protected QianBill mBill;

  /**
   * The views are stored in the order received, so the subclass must pass them in this parameter
   * order.
   */
  protected DialogBillDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDelete, Button btnEdit, ImageView ivClose, ImageView ivIcon,
      NestedScrollView scrollView, TextView tvAmount, TextView tvContent, TextView tvDate,
      TextView tvDay, TextView tvPayType, TextView tvTitle, TextView tvType, TextView tvWeek) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.ivClose = ivClose;
    this.ivIcon = ivIcon;
    this.scrollView = scrollView;
    this.tvAmount = tvAmount;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
    this.tvDay = tvDay;
    this.tvPayType = tvPayType;
    this.tvTitle = tvTitle;
    this.tvType = tvType;
    this.tvWeek = tvWeek;
  }

  /**
   * An implementation stores the value and schedules a rebind of the icon and type name.
   */
  public abstract void setBillType(@Nullable QianBillType billType);

  @Nullable
  public QianBillType getBillType() {
    return mBillType;
  }

  /**
   * An implementation stores the value and schedules a rebind of the content and time views.
   */
  public abstract void setBill(@Nullable QianBill bill);

  @Nullable
  public QianBill getBill() {
    return mBill;
  }

  @NonNull
  public static DialogBillDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent. With attachToRoot true, the new tree is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogBillDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates dialog_bill_detail and returns the binding created for it.
    return ViewDataBinding.<DialogBillDetailBinding>inflateInternal(inflater, R.layout.dialog_bill_detail, root, attachToRoot, component);
  }

  @NonNull
  public static DialogBillDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogBillDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the new tree detached.
    return ViewDataBinding.<DialogBillDetailBinding>inflateInternal(inflater, R.layout.dialog_bill_detail, null, false, component);
  }

  public static DialogBillDetailBinding bind(@NonNull View view) {
    // Returns the binding for a view that was already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogBillDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from dialog_bill_detail.
    return (DialogBillDetailBinding)bind(component, view, R.layout.dialog_bill_detail);
  }
}
