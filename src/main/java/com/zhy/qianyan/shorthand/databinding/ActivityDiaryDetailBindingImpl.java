/*
 * Concrete diary-detail binding that maps the inflated view tree into an array, hands the typed
 * views to the parent, and renders the four bindable values. Each setter stores its value, ORs one
 * bit into mDirtyFlags under the object lock, notifies property observers and requests a rebind.
 * executeBindings later swaps the flags for zero and updates only the views whose bits are set.
 * Bit 0x10 comes from invalidateAll and is part of every mask, so a full invalidation refreshes
 * every bound view.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ActivityDiaryDetailBindingImpl extends ActivityDiaryDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no expression take slots 7 to 21. Slots 1 to 6 hold the
        // expression-bound views cleared of their tags below, and slot 0 holds the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clToolbar, 7);
        sViewsWithIds.put(R.id.ivBack, 8);
        sViewsWithIds.put(R.id.ivDelete, 9);
        sViewsWithIds.put(R.id.ivEdit, 10);
        sViewsWithIds.put(R.id.scrollView, 11);
        sViewsWithIds.put(R.id.clContent, 12);
        sViewsWithIds.put(R.id.ivs, 13);
        sViewsWithIds.put(R.id.clShare, 14);
        sViewsWithIds.put(R.id.ivShare, 15);
        sViewsWithIds.put(R.id.btnShare, 16);
        sViewsWithIds.put(R.id.tvShare, 17);
        sViewsWithIds.put(R.id.clUpload, 18);
        sViewsWithIds.put(R.id.ivUpload, 19);
        sViewsWithIds.put(R.id.btnUpload, 20);
        sViewsWithIds.put(R.id.tvUpload, 21);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityDiaryDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the size of the bindings array, covering slots 0 to 21.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityDiaryDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable objects are tracked, which matches onFieldChange
        // returning false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[4]
            , (com.zhy.qianyan.shorthand.diary.view.DiaryDetailImagesView) bindings[13]
            , (androidx.core.widget.NestedScrollView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the binding tags that mapBindings used to locate the expression-bound views.
        this.ivVoice.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvContent.setTag(null);
        this.tvDate.setTag(null);
        this.tvDay.setTag(null);
        this.tvDuration.setTag(null);
        this.tvWeek.setTag(null);
        // Tags the root with this binding so later lookups on the same view can find it.
        setRootTag(root);
        // Forces the first pass to write every value, defaults included, into the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x10 alone matches every mask in executeBindings.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable ids match the ids each setter passes to notifyPropertyChanged; any other id
        // changes nothing and returns false.
        if (7 == variableId) {
            setContent((java.lang.String) variable);
        }
        else if (8 == variableId) {
            setCreateTime((java.lang.Long) variable);
        }
        else if (17 == variableId) {
            // Casting an Object to int unboxes an Integer, so a null or non-Integer variable
            // throws here.
            setShowVoice((int) variable);
        }
        else if (11 == variableId) {
            setFeelColor((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setContent(@Nullable java.lang.String Content) {
        // The field is written before the dirty bit is set under the lock, so a pass that sees the
        // bit also sees the value.
        this.mContent = Content;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        // requestRebind schedules executeBindings rather than running it, so several setter calls
        // in a row collapse into one pass.
        super.requestRebind();
    }
    public void setCreateTime(@Nullable java.lang.Long CreateTime) {
        this.mCreateTime = CreateTime;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setShowVoice(int ShowVoice) {
        this.mShowVoice = ShowVoice;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    public void setFeelColor(@Nullable java.lang.String FeelColor) {
        this.mFeelColor = FeelColor;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is tracked, so no field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a setter racing this method leaves its
        // bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String content = mContent;
        java.lang.Long createTime = mCreateTime;
        int showVoice = mShowVoice;
        java.lang.String feelColor = mFeelColor;
        // Unboxed once and shared by three date adapters; safeUnbox turns a null createTime into
        // 0.
        long androidxDatabindingViewDataBindingSafeUnboxCreateTime = 0;

        // 0x12 matches either createTime (0x2) or a full invalidation (0x10).
        if ((dirtyFlags & 0x12L) != 0) {
                androidxDatabindingViewDataBindingSafeUnboxCreateTime = androidx.databinding.ViewDataBinding.safeUnbox(createTime);
        }
        if ((dirtyFlags & 0x14L) != 0) {

                // showVoice is used directly as a visibility constant for both the icon and its
                // duration.
                this.ivVoice.setVisibility(showVoice);
                this.tvDuration.setVisibility(showVoice);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvContent, content);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            // Example: setCreateTime(null) sets bit 0x2, so date, day and week are all formatted
            // from time 0.
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindDate(this.tvDate, androidxDatabindingViewDataBindingSafeUnboxCreateTime);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindDay(this.tvDay, androidxDatabindingViewDataBindingSafeUnboxCreateTime);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindWeek(this.tvWeek, androidxDatabindingViewDataBindingSafeUnboxCreateTime);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // tvDay gets its text from bindDay and its color here, and the two can run
            // independently depending on which bits are set.
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindTextColor(this.tvDay, feelColor);
        }
    }
    /**
     * This initializer runs after the super constructor, and the constructor's closing
     * invalidateAll then replaces it with 0x10.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): content
        flag 1 (0x2L): createTime
        flag 2 (0x4L): showVoice
        flag 3 (0x8L): feelColor
        flag 4 (0x10L): null
    flag mapping end*/
}
