/*
 * Declares the twelve views of a diary list row and five bindable values: a creation timestamp, a
 * feel color string, an address, a weather int and a voice-visibility int. Static inflate and bind
 * helpers use the default binding component. A subclass implements the setters and the view
 * refresh; the getters only return the stored fields.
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
 * Binding for item_diary_list, in the form the data-binding compiler generates.
 */
public abstract class ItemDiaryListBinding extends ViewDataBinding {
  /**
   * Has no expression in this binding, so it is reached only through this field.
   */
  @NonNull
  public final com.youth.banner.Banner banner;

  @NonNull
  public final android.view.View indicator;

  @NonNull
  public final android.widget.ImageView ivAudio;

  @NonNull
  public final android.widget.ImageView ivUpload;

  @NonNull
  public final android.widget.ImageView ivWeather;

  @NonNull
  public final android.widget.TextView tvContent;

  @NonNull
  public final android.widget.TextView tvContentMore;

  @NonNull
  public final android.widget.TextView tvDay;

  @NonNull
  public final android.widget.TextView tvHour;

  @NonNull
  public final android.widget.TextView tvPosition;

  @NonNull
  public final android.widget.TextView tvTime;

  @NonNull
  public final android.widget.TextView tvWeek;

  /**
   * Boxed, so it may be null; the subclass unboxes null to 0 before formatting.
   */
  @Bindable
  protected java.lang.Long mCreateTime;

  @Bindable
  protected java.lang.String mFeelColor;

  @Bindable
  protected java.lang.String mAddress;

  /**
   * A plain int, so it reads 0 until setWeather is called.
   */
  @Bindable
  protected int mWeather;

  /**
   * The subclass passes this straight to setVisibility, so it is used as a View visibility value
   * such as View.VISIBLE or View.GONE. Until set, it is 0.
   */
  @Bindable
  protected int mShowVoice;

  /**
   * _localFieldCount is the number of observable slots; the subclass passes 0.
   */
  protected ItemDiaryListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.youth.banner.Banner banner,
      android.view.View indicator,
      android.widget.ImageView ivAudio,
      android.widget.ImageView ivUpload,
      android.widget.ImageView ivWeather,
      android.widget.TextView tvContent,
      android.widget.TextView tvContentMore,
      android.widget.TextView tvDay,
      android.widget.TextView tvHour,
      android.widget.TextView tvPosition,
      android.widget.TextView tvTime,
      android.widget.TextView tvWeek) {
    super(_bindingComponent, _root, _localFieldCount);
    this.banner = banner;
    this.indicator = indicator;
    this.ivAudio = ivAudio;
    this.ivUpload = ivUpload;
    this.ivWeather = ivWeather;
    this.tvContent = tvContent;
    this.tvContentMore = tvContentMore;
    this.tvDay = tvDay;
    this.tvHour = tvHour;
    this.tvPosition = tvPosition;
    this.tvTime = tvTime;
    this.tvWeek = tvWeek;
  }

  public abstract void setCreateTime(@Nullable java.lang.Long createTime);

  @Nullable
  public java.lang.Long getCreateTime() {
    return mCreateTime;
  }

  public abstract void setFeelColor(@Nullable java.lang.String feelColor);

  @Nullable
  public java.lang.String getFeelColor() {
    return mFeelColor;
  }

  public abstract void setAddress(@Nullable java.lang.String address);

  @Nullable
  public java.lang.String getAddress() {
    return mAddress;
  }

  public abstract void setWeather(int weather);

  public int getWeather() {
    return mWeather;
  }

  public abstract void setShowVoice(int showVoice);

  public int getShowVoice() {
    return mShowVoice;
  }

  @NonNull
  public static ItemDiaryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the binding's root is the
    // inflated row.
    return ViewDataBinding.<ItemDiaryListBinding>inflateInternal(inflater, R.layout.item_diary_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemDiaryListBinding bind(@NonNull View view) {
    return (ItemDiaryListBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_diary_list);
  }
}
