/*
 * Exposes the views of the activity_edit_diary layout as public final fields and holds six
 * bindable values (creation time, feel colour, address, weather, voice visibility and default
 * hint) that feed those views. The abstract setters are implemented by
 * ActivityEditDiaryBindingImpl. Each setter stores the value and schedules a rebind, and the
 * getters here just return what was last stored. The static inflate and bind methods all pass
 * R.layout.activity_edit_diary to ViewDataBinding, which builds the concrete binding and its view
 * fields. Code should therefore obtain instances through these factories rather than through a
 * constructor.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.view.CustomTitleBar;

public abstract class ActivityEditDiaryBinding extends ViewDataBinding {
  @NonNull
  public final View emptyViewVoice;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final View includeBottom;

  @NonNull
  public final ImageView ivDeleteVoice;

  @NonNull
  public final ImageView ivPosition;

  @NonNull
  public final ImageView ivVoice;

  @NonNull
  public final ImageView ivWeather;

  @NonNull
  public final LinearLayout positionLayout;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final CustomTitleBar toolbar;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvPosition;

  @NonNull
  public final TextView tvWeek;

  @NonNull
  public final TextView tvWhereAreYou;

  /**
   * Boxed Long, so it can be null; the implementation unboxes it with safeUnbox, which turns null
   * into 0 before the date text views are bound.
   */
  @Bindable
  protected Long mCreateTime;

  @Bindable
  protected String mFeelColor;

  @Bindable
  protected String mAddress;

  /**
   * Passed unchanged as an int to the weather image adapter whenever its dirty bit or a full
   * invalidation is set.
   */
  @Bindable
  protected int mWeather;

  /**
   * Used directly as the argument to View.setVisibility on the four voice views, so it should hold
   * View.VISIBLE, View.INVISIBLE or View.GONE.
   */
  @Bindable
  protected int mShowVoice;

  /**
   * Becomes the hint of etContent on the next binding pass; null clears the hint.
   */
  @Bindable
  protected String mDefaultHint;

  /**
   * The view arguments arrive from the subclass in a fixed order taken from its bindings array,
   * and each one must match the type declared in the layout. _localFieldCount is the number of
   * observable fields the binding watches, and the subclass passes 0.
   */
  protected ActivityEditDiaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View emptyViewVoice, EditText etContent, View includeBottom, ImageView ivDeleteVoice,
      ImageView ivPosition, ImageView ivVoice, ImageView ivWeather, LinearLayout positionLayout,
      RecyclerView rv, NestedScrollView scrollView, CustomTitleBar toolbar, TextView tvDate,
      TextView tvDay, TextView tvDuration, TextView tvPosition, TextView tvWeek,
      TextView tvWhereAreYou) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyViewVoice = emptyViewVoice;
    this.etContent = etContent;
    this.includeBottom = includeBottom;
    this.ivDeleteVoice = ivDeleteVoice;
    this.ivPosition = ivPosition;
    this.ivVoice = ivVoice;
    this.ivWeather = ivWeather;
    this.positionLayout = positionLayout;
    this.rv = rv;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.tvDate = tvDate;
    this.tvDay = tvDay;
    this.tvDuration = tvDuration;
    this.tvPosition = tvPosition;
    this.tvWeek = tvWeek;
    this.tvWhereAreYou = tvWhereAreYou;
  }

  /**
   * The implementation only marks this value dirty and requests a rebind, so the date views change
   * on the next binding pass and not inside this call.
   */
  public abstract void setCreateTime(@Nullable Long createTime);

  @Nullable
  public Long getCreateTime() {
    return mCreateTime;
  }

  /**
   * The colour string is handed to the text-colour adapter for tvDay.
   */
  public abstract void setFeelColor(@Nullable String feelColor);

  @Nullable
  public String getFeelColor() {
    return mFeelColor;
  }

  /**
   * The address is handed to the position adapter for tvPosition.
   */
  public abstract void setAddress(@Nullable String address);

  @Nullable
  public String getAddress() {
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

  public abstract void setDefaultHint(@Nullable String defaultHint);

  @Nullable
  public String getDefaultHint() {
    return mDefaultHint;
  }

  /**
   * Uses the default binding component; if attachToRoot is true, the inflated layout is added to
   * root.
   */
  @NonNull
  public static ActivityEditDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEditDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding that the data-binding library
    // maps to this layout id.
    return ViewDataBinding.<ActivityEditDiaryBinding>inflateInternal(inflater, R.layout.activity_edit_diary, root, attachToRoot, component);
  }

  /**
   * Without a parent, the root view's layout parameters are not resolved against any container.
   */
  @NonNull
  public static ActivityEditDiaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEditDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Parent is null and attachToRoot is false, so the returned root is detached.
    return ViewDataBinding.<ActivityEditDiaryBinding>inflateInternal(inflater, R.layout.activity_edit_diary, null, false, component);
  }

  /**
   * Binds an already inflated view, which is expected to be the root of an activity_edit_diary
   * layout.
   */
  public static ActivityEditDiaryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEditDiaryBinding bind(@NonNull View view, @Nullable Object component) {
    // The library returns a general ViewDataBinding, so it is cast to this layout's binding type.
    return (ActivityEditDiaryBinding)bind(component, view, R.layout.activity_edit_diary);
  }
}
