/*
 * Abstract data binding for the diary detail layout. It holds typed references to the toolbar,
 * content, share and upload views, plus four bindable values: content text, creation time, voice
 * visibility and feel color. Callers get an instance from inflate or bind, which resolve
 * activity_diary_detail through ViewDataBinding, then push values through the abstract setters.
 * The subclass implements each setter to record the value and schedule a rebind that writes it
 * into the views. Each getter returns the last value set, so it reflects a new value before the
 * views have been updated.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.diary.view.DiaryDetailImagesView;

public abstract class ActivityDiaryDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnShare;

  @NonNull
  public final TextView btnUpload;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clShare;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final ConstraintLayout clUpload;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ImageView ivUpload;

  @NonNull
  public final ImageView ivVoice;

  @NonNull
  public final DiaryDetailImagesView ivs;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvUpload;

  @NonNull
  public final TextView tvWeek;

  /**
   * Last text handed to setContent; null until it is set.
   */
  @Bindable
  protected String mContent;

  /**
   * Boxed creation time, and null is allowed; the subclass unboxes null to 0 before formatting
   * date, day and week.
   */
  @Bindable
  protected Long mCreateTime;

  /**
   * Passed straight to setVisibility by the subclass, so it must be View.VISIBLE, INVISIBLE or
   * GONE; the default 0 means VISIBLE.
   */
  @Bindable
  protected int mShowVoice;

  /**
   * Color string handed to the bindTextColor adapter for the day text.
   */
  @Bindable
  protected String mFeelColor;

  /**
   * The subclass resolves these views from its mapped bindings array before passing them in;
   * _localFieldCount is the number of tracked observable fields.
   */
  protected ActivityDiaryDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnShare, TextView btnUpload, ConstraintLayout clContent, ConstraintLayout clShare,
      ConstraintLayout clToolbar, ConstraintLayout clUpload, ImageView ivBack, ImageView ivDelete,
      ImageView ivEdit, ImageView ivShare, ImageView ivUpload, ImageView ivVoice,
      DiaryDetailImagesView ivs, NestedScrollView scrollView, TextView tvContent, TextView tvDate,
      TextView tvDay, TextView tvDuration, TextView tvShare, TextView tvUpload, TextView tvWeek) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnShare = btnShare;
    this.btnUpload = btnUpload;
    this.clContent = clContent;
    this.clShare = clShare;
    this.clToolbar = clToolbar;
    this.clUpload = clUpload;
    this.ivBack = ivBack;
    this.ivDelete = ivDelete;
    this.ivEdit = ivEdit;
    this.ivShare = ivShare;
    this.ivUpload = ivUpload;
    this.ivVoice = ivVoice;
    this.ivs = ivs;
    this.scrollView = scrollView;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
    this.tvDay = tvDay;
    this.tvDuration = tvDuration;
    this.tvShare = tvShare;
    this.tvUpload = tvUpload;
    this.tvWeek = tvWeek;
  }

  /**
   * The subclass implementation marks the date, day and week texts for rebinding.
   */
  public abstract void setCreateTime(@Nullable Long createTime);

  @Nullable
  public Long getCreateTime() {
    return mCreateTime;
  }

  public abstract void setFeelColor(@Nullable String feelColor);

  @Nullable
  public String getFeelColor() {
    return mFeelColor;
  }

  public abstract void setContent(@Nullable String content);

  @Nullable
  public String getContent() {
    return mContent;
  }

  /**
   * The value applies to both the voice icon and the duration text.
   */
  public abstract void setShowVoice(int showVoice);

  public int getShowVoice() {
    return mShowVoice;
  }

  /**
   * Uses the default binding component; when attachToRoot is false, root only supplies layout
   * params.
   */
  @NonNull
  public static ActivityDiaryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Both inflate routes end in inflateInternal with the activity_diary_detail layout id.
   */
  @NonNull
  @Deprecated
  public static ActivityDiaryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDiaryDetailBinding>inflateInternal(inflater, R.layout.activity_diary_detail, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the inflated root is attached nowhere and gets no parent layout params.
   */
  @NonNull
  public static ActivityDiaryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDiaryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityDiaryDetailBinding>inflateInternal(inflater, R.layout.activity_diary_detail, null, false, component);
  }

  /**
   * view must be the root of an activity_diary_detail layout, because that layout id is what bind
   * is given.
   */
  public static ActivityDiaryDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDiaryDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDiaryDetailBinding)bind(component, view, R.layout.activity_diary_detail);
  }
}
