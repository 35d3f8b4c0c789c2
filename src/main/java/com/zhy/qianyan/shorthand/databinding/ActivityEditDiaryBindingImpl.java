/*
 * Implements the edit-diary binding by walking the inflated layout once with mapBindings into an
 * 18-slot array. Slots 0–10 are views that bound expressions target, and slots 11–17 are the
 * id-only views listed in sViewsWithIds. Each setter stores its value, sets one bit in
 * mDirtyFlags, notifies property observers and requests a rebind. executeBindings later copies the
 * flags, clears them under the same lock and touches only the views whose bits are set. The
 * constructor calls invalidateAll, so the first pass updates every bound view.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ActivityEditDiaryBindingImpl extends ActivityEditDiaryBinding {

  /**
   * The layout has no included layouts, so mapBindings receives null for them.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps view ids to slots 11–17 of the bindings array; these views have no bound expressions
    // and are exposed only as fields.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.includeBottom, 11);
    sViewsWithIds.put(R.id.toolbar, 12);
    sViewsWithIds.put(R.id.scrollView, 13);
    sViewsWithIds.put(R.id.positionLayout, 14);
    sViewsWithIds.put(R.id.ivPosition, 15);
    sViewsWithIds.put(R.id.tvWhereAreYou, 16);
    sViewsWithIds.put(R.id.rv, 17);
  }

  /**
   * Bit layout: 0x1 createTime, 0x2 defaultHint, 0x4 address, 0x8 weather, 0x10 showVoice, 0x20
   * feelColor, and 0x40 full invalidation. The all-ones start value is replaced with 0x40 by
   * invalidateAll in the constructor.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  public ActivityEditDiaryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 18 is the total number of slots, covering bound views 0–10 plus id-only views 11–17.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }
  private ActivityEditDiaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Array slots are mapped to field positions, for example bindings[9] becomes emptyViewVoice,
    // bindings[1] becomes tvDay and bindings[16] becomes tvWhereAreYou.
    super(bindingComponent, root, 0
        , (android.view.View) bindings[9]
        , (android.widget.EditText) bindings[10]
        , (android.view.View) bindings[11]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.LinearLayout) bindings[14]
        , (androidx.recyclerview.widget.RecyclerView) bindings[17]
        , (androidx.core.widget.NestedScrollView) bindings[13]
        , (com.zhy.qianyan.shorthand.view.CustomTitleBar) bindings[12]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[16]
        );
    // The bound views carried layout tags only so mapBindings could find them; clearing the tags
    // leaves setTag free for app code.
    this.emptyViewVoice.setTag(null);
    this.etContent.setTag(null);
    this.ivDeleteVoice.setTag(null);
    this.ivVoice.setTag(null);
    this.ivWeather.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvDate.setTag(null);
    this.tvDay.setTag(null);
    this.tvDuration.setTag(null);
    this.tvPosition.setTag(null);
    this.tvWeek.setTag(null);
    // Stores this binding on the root view so that bind and getBinding can find it again later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces all bits with 0x40, which is part of every mask checked in executeBindings, so
      // the next pass rebinds all six values.
      mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit, including only 0x40, counts as pending work.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (8 == variableId) {
      setCreateTime((java.lang.Long) variable);
    }
    else if (10 == variableId) {
      setDefaultHint((java.lang.String) variable);
    }
    else if (1 == variableId) {
      setAddress((java.lang.String) variable);
    }
    else if (21 == variableId) {
      setWeather((java.lang.Integer) variable);
    }
    else if (17 == variableId) {
      setShowVoice((java.lang.Integer) variable);
    }
    else if (11 == variableId) {
      setFeelColor((java.lang.String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setCreateTime(@Nullable Long CreateTime) {
    this.mCreateTime = CreateTime;
    // The lock is shared with executeBindings, so a bit set here is either seen by a pass that is
    // already running or kept for the next one.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Observers registered on this binding for property id 8 are told the value changed.
    notifyPropertyChanged(8);
    super.requestRebind();
  }
  public void setDefaultHint(@Nullable String DefaultHint) {
    this.mDefaultHint = DefaultHint;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }
  public void setAddress(@Nullable String Address) {
    this.mAddress = Address;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  public void setWeather(int Weather) {
    this.mWeather = Weather;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(21);
    super.requestRebind();
  }
  public void setShowVoice(int ShowVoice) {
    this.mShowVoice = ShowVoice;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(17);
    super.requestRebind();
  }
  public void setFeelColor(@Nullable String FeelColor) {
    this.mFeelColor = FeelColor;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying the flags and then zeroing them lets setters called during this pass set bits for
      // the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Long createTime = mCreateTime;
    java.lang.String defaultHint = mDefaultHint;
    java.lang.String address = mAddress;
    int weather = mWeather;
    int showVoice = mShowVoice;
    java.lang.String feelColor = mFeelColor;
    long androidXDatabindingViewDataBindingSafeUnboxCreateTime = 0;

    // 0x41 means createTime changed or a full invalidation is pending; for example, a null
    // createTime becomes 0 here.
    if ((dirtyFlags & 0x41) != 0) {
      // read ViewDataBinding.safeUnbox(createTime)
      androidXDatabindingViewDataBindingSafeUnboxCreateTime = androidx.databinding.ViewDataBinding.safeUnbox(createTime);
    }

    // 0x50 covers showVoice or a full invalidation, and all four voice views share the one
    // visibility value.
    if ((dirtyFlags & 0x50) != 0) {

      this.emptyViewVoice.setVisibility(showVoice);
      this.ivDeleteVoice.setVisibility(showVoice);
      this.ivVoice.setVisibility(showVoice);
      this.tvDuration.setVisibility(showVoice);
    }
    if ((dirtyFlags & 0x42) != 0) {

      this.etContent.setHint(defaultHint);
    }
    // 0x48 covers weather or a full invalidation.
    if ((dirtyFlags & 0x48) != 0) {

      com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindWeather(this.ivWeather, weather);
    }
    // The same unboxed time feeds three views, so setting createTime to null sends 0 to the
    // year-month, day and week adapters alike.
    if ((dirtyFlags & 0x41) != 0) {

      com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindYYMM(this.tvDate, androidXDatabindingViewDataBindingSafeUnboxCreateTime);
      com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindDay(this.tvDay, androidXDatabindingViewDataBindingSafeUnboxCreateTime);
      com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindWeek(this.tvWeek, androidXDatabindingViewDataBindingSafeUnboxCreateTime);
    }
    // 0x60 covers feelColor or a full invalidation; it only recolours tvDay, whose text comes from
    // bindDay above.
    if ((dirtyFlags & 0x60) != 0) {

      com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindTextColor(this.tvDay, feelColor);
    }
    // 0x44 covers address or a full invalidation.
    if ((dirtyFlags & 0x44) != 0) {

      com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindPosition(this.tvPosition, address);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered (the local field count is 0), so field changes never
    // trigger a rebind here.
    return false;
  }
}
