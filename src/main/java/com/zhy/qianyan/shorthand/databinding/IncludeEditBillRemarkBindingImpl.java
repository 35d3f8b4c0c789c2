/*
 * Fills the bill editor's day, date and week views from one nullable timestamp. setTime, or
 * setVariable with id 18, stores the value, sets bit 0x1 and requests a rebind. executeBindings
 * then unboxes the value once and hands the same long to three formatters. There are no observable
 * slots, so onFieldChange always returns false and only pushed values change the views.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class IncludeEditBillRemarkBindingImpl extends IncludeEditBillRemarkBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clTime, 4);
        sViewsWithIds.put(R.id.etRemark, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public IncludeEditBillRemarkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0, the three tagged text views at 1 to 3, and clTime and etRemark
        // at 4 and 5 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private IncludeEditBillRemarkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDate.setTag(null);
        this.tvDay.setTag(null);
        this.tvWeek.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the catch-all bit. The 0x3 mask in executeBindings includes it, so the
                // first pass formats all three views.
                mDirtyFlags = 0x2L;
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
        // Id 18 is the only variable; any other id returns false, and a value that is not a Long
        // throws ClassCastException.
        if (18 == variableId) {
            setTime((java.lang.Long) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTime(@Nullable java.lang.Long Time) {
        this.mTime = Time;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a setTime during this pass leaves its bit
            // set for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Long time = mTime;
        long androidxDatabindingViewDataBindingSafeUnboxTime = 0;

        if ((dirtyFlags & 0x3L) != 0) {
                // safeUnbox turns a null time into 0, so the formatters still receive a number.
                // One long feeds all three views, so they always describe the same instant.
                androidxDatabindingViewDataBindingSafeUnboxTime = androidx.databinding.ViewDataBinding.safeUnbox(time);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindDay(this.tvDay, androidxDatabindingViewDataBindingSafeUnboxTime);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindDate(this.tvDate, androidxDatabindingViewDataBindingSafeUnboxTime);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindWeek(this.tvWeek, androidxDatabindingViewDataBindingSafeUnboxTime);
        }
    }
    /**
     * Starts as all ones until the constructor's invalidateAll sets 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): time
        flag 1 (0x2L): null
    flag mapping end*/
}
