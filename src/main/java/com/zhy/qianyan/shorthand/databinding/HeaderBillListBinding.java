/*
 * Abstract binding type for the bill-list header layout. Seven views are held as final fields set
 * once in the constructor, and three bindable variables live in protected fields behind getters
 * and abstract setters. inflate and bind both go through the data-binding library with the default
 * component. The library resolves header_bill_list through DataBinderMapperImpl to
 * HeaderBillListBindingImpl.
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
 * Binding for header_bill_list, in the form the data-binding compiler generates.
 */
public abstract class HeaderBillListBinding extends ViewDataBinding {
  /**
   * The view fields are marked non-null and are final, so they point at the same views for the
   * life of the binding.
   */
  @NonNull
  public final android.widget.Button btnRecord;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clDate;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clReport;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clType;

  @NonNull
  public final android.widget.TextView tvAmount;

  @NonNull
  public final android.widget.TextView tvDate;

  @NonNull
  public final android.widget.TextView tvType;

  /**
   * The getters below read these fields directly, so they return only what the concrete setter has
   * stored here.
   */
  @Bindable
  protected com.zhy.qianyan.shorthand.greendao.QianBillType mBillType;

  @Bindable
  protected java.lang.String mDate;

  @Bindable
  protected com.zhy.qianyan.shorthand.bill.viewmodel.BillViewModel mViewModel;

  protected HeaderBillListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnRecord,
      androidx.constraintlayout.widget.ConstraintLayout clDate,
      androidx.constraintlayout.widget.ConstraintLayout clReport,
      androidx.constraintlayout.widget.ConstraintLayout clType,
      android.widget.TextView tvAmount,
      android.widget.TextView tvDate,
      android.widget.TextView tvType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRecord = btnRecord;
    this.clDate = clDate;
    this.clReport = clReport;
    this.clType = clType;
    this.tvAmount = tvAmount;
    this.tvDate = tvDate;
    this.tvType = tvType;
  }

  /**
   * The setter is left to the concrete class, which decides how a new value reaches the views.
   */
  public abstract void setBillType(@Nullable com.zhy.qianyan.shorthand.greendao.QianBillType billType);

  @Nullable
  public com.zhy.qianyan.shorthand.greendao.QianBillType getBillType() {
    return mBillType;
  }

  public abstract void setDate(@Nullable java.lang.String date);

  @Nullable
  public java.lang.String getDate() {
    return mDate;
  }

  public abstract void setViewModel(@Nullable com.zhy.qianyan.shorthand.bill.viewmodel.BillViewModel viewModel);

  @Nullable
  public com.zhy.qianyan.shorthand.bill.viewmodel.BillViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HeaderBillListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates header_bill_list and binds it in one step. The inflated root must carry the tag
    // "layout/header_bill_list_0", or the mapper throws.
    return ViewDataBinding.<HeaderBillListBinding>inflateInternal(inflater, R.layout.header_bill_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static HeaderBillListBinding bind(@NonNull View view) {
    // For a view whose layout the mapper does not know, the lookup returns null and this method
    // returns null after the cast. A mismatched tag throws instead.
    return (HeaderBillListBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.header_bill_list);
  }
}
