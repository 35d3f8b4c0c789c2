/*
 * Declares the five view fields and the bindable time value for the include_edit_bill_remark
 * layout. Static inflate and bind helpers pass the work to ViewDataBinding using the default
 * binding component. A subclass supplies setTime and the logic that refreshes the views; getTime
 * only returns the stored mTime.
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
 * Binding for include_edit_bill_remark (the bill editor's time and remark), in the form the
 * data-binding compiler generates.
 */
public abstract class IncludeEditBillRemarkBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout clTime;

  @NonNull
  public final android.widget.EditText etRemark;

  @NonNull
  public final android.widget.TextView tvDate;

  @NonNull
  public final android.widget.TextView tvDay;

  @NonNull
  public final android.widget.TextView tvWeek;

  /**
   * Boxed so it can be null; the subclass unboxes null to 0 before passing it to the formatters.
   */
  @Bindable
  protected java.lang.Long mTime;

  /**
   * Each view arrives already cast from the subclass's slot array. _localFieldCount is the number
   * of observable slots that subclass tracks.
   */
  protected IncludeEditBillRemarkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout clTime,
      android.widget.EditText etRemark,
      android.widget.TextView tvDate,
      android.widget.TextView tvDay,
      android.widget.TextView tvWeek) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clTime = clTime;
    this.etRemark = etRemark;
    this.tvDate = tvDate;
    this.tvDay = tvDay;
    this.tvWeek = tvWeek;
  }

  public abstract void setTime(@Nullable java.lang.Long time);

  @Nullable
  public java.lang.Long getTime() {
    return mTime;
  }

  @NonNull
  public static IncludeEditBillRemarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The concrete binding class is chosen from the layout id. With attachToRoot false, root only
    // supplies layout parameters.
    return ViewDataBinding.<IncludeEditBillRemarkBinding>inflateInternal(inflater, R.layout.include_edit_bill_remark, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static IncludeEditBillRemarkBinding bind(@NonNull View view) {
    return (IncludeEditBillRemarkBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.include_edit_bill_remark);
  }
}
