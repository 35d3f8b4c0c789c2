/*
 * Implements the user-info binding by walking the inflated layout with mapBindings into a 20-slot
 * array. Slots 0–3 are the bound root, tvGender, clSetPassword and an untagged phone text view,
 * and slots 4–19 are id-only views. The setters for isThirdPartyLogin, isMan and phone set a dirty
 * bit, notify observers and request a rebind, while setView only stores its value. executeBindings
 * copies and clears the flags under the lock and updates the views the set bits require. The
 * constructor's invalidateAll makes the first pass update all of them.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ActivityEditUserInfoBindingImpl extends ActivityEditUserInfoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The layout has no included layouts, so mapBindings receives null for them.
    sIncludes = null;
    // Maps view ids to slots 4–19; these views take no bound values and are exposed only as
    // fields.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 4);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.clAvatar, 5);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivAvatar, 6);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvAvatar, 7);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvNickname, 8);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivNickname, 9);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.etNickname, 10);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvGenderTitle, 11);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivGender, 12);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvRemark, 13);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.clRemark, 14);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.etRemark, 15);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvRemarkLength, 16);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.line, 17);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.clBindingPhone, 18);
    sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivBindingPhoneMore, 19);
  }

  /**
   * Bit layout: 0x1 isThirdPartyLogin, 0x2 isMan, 0x4 phone, and 0x10 full invalidation. Bits 0x20
   * and 0x40 are set only on the local copy in executeBindings.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * Holds the phone number view, which has no id and is reachable only through this field.
   */
  @NonNull
  private final TextView mboundView3;

  public ActivityEditUserInfoBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 20 is the total number of slots, covering bound views 0–3 plus id-only views 4–19.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private ActivityEditUserInfoBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 2 becomes clSetPassword and slot 1 becomes tvGender, matching the two bound views
    // updated in executeBindings.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.EditText) bindings[10]
        , (android.widget.EditText) bindings[15]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[19]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.ImageView) bindings[9]
        , (android.view.View) bindings[17]
        , (com.zhy.qianyan.shorthand.view.CustomTitleBar) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[16]
        );
    // The bound views carried layout tags only so mapBindings could find them, and clearing the
    // tags frees setTag for app code.
    this.clSetPassword.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView3 = (android.widget.TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.tvGender.setTag(null);
    // Stores this binding on the root view so that bind and getBinding can find it again later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x10 is part of every mask checked in executeBindings (0x11, 0x12 and 0x14), so a full
      // pass follows.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit, including only 0x10, counts as pending work.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (14 == variableId) {
      setIsThirdPartyLogin((java.lang.Boolean) variable);
    }
    else if (13 == variableId) {
      setIsMan((java.lang.Boolean) variable);
    }
    else if (15 == variableId) {
      setPhone((java.lang.String) variable);
    }
    else if (19 == variableId) {
      setView((android.view.View) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setIsThirdPartyLogin(@Nullable Boolean IsThirdPartyLogin) {
    this.mIsThirdPartyLogin = IsThirdPartyLogin;
    // The lock is shared with executeBindings, so this bit is either seen by a running pass or
    // kept for the next one.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }
  public void setIsMan(@Nullable Boolean IsMan) {
    this.mIsMan = IsMan;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }
  public void setPhone(@Nullable String Phone) {
    this.mPhone = Phone;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }
  public void setView(@Nullable View View) {
    // No dirty bit, notification or rebind request follows, so any later binding pass simply skips
    // this value.
    this.mView = View;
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
    java.lang.Boolean isThirdPartyLogin = mIsThirdPartyLogin;
    java.lang.Boolean isMan = mIsMan;
    java.lang.String phone = mPhone;

    // 0 equals View.VISIBLE, so a null isThirdPartyLogin leaves clSetPassword visible.
    int isThirdPartyLoginViewGoneViewVisible = 0;
    boolean androidXDatabindingViewDataBindingSafeUnboxIsMan = false;
    java.lang.String isManJavaLangObjectNullTvGenderAndroidStringManTvGenderAndroidStringWoman = null;

    if ((dirtyFlags & 0x11L) != 0) {

        if (isThirdPartyLogin != null) {
            // read isThirdPartyLogin ? View.GONE : View.VISIBLE
            isThirdPartyLoginViewGoneViewVisible = (isThirdPartyLogin) ? View.GONE : View.VISIBLE;
        }
    }
    // For example, with isMan null, safeUnbox returns false, and the woman string is loaded from
    // tvGender's resources.
    if ((dirtyFlags & 0x12L) != 0) {

            androidXDatabindingViewDataBindingSafeUnboxIsMan = androidx.databinding.ViewDataBinding.safeUnbox(isMan);
            // The chosen branch is recorded only in the local dirtyFlags, while mDirtyFlags stays
            // cleared.
            if((dirtyFlags & 0x12L) != 0) {
                if(androidXDatabindingViewDataBindingSafeUnboxIsMan) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


            // read ViewDataBinding.safeUnbox(isMan) ? @string/man : @string/woman
            isManJavaLangObjectNullTvGenderAndroidStringManTvGenderAndroidStringWoman = ((androidXDatabindingViewDataBindingSafeUnboxIsMan) ? (tvGender.getResources().getString(com.zhy.qianyan.shorthand.R.string.man)) : (tvGender.getResources().getString(com.zhy.qianyan.shorthand.R.string.woman)));
    }
    // Runs when isThirdPartyLogin changed or a full invalidation is pending.
    if ((dirtyFlags & 0x11L) != 0) {

        this.clSetPassword.setVisibility(isThirdPartyLoginViewGoneViewVisible);
    }
    // 0x14 covers phone or a full invalidation; null phone is passed through to the adapter as is.
    if ((dirtyFlags & 0x14L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, phone);
    }
    // 0x12 covers isMan or a full invalidation.
    if ((dirtyFlags & 0x12L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvGender, isManJavaLangObjectNullTvGenderAndroidStringManTvGenderAndroidStringWoman);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
