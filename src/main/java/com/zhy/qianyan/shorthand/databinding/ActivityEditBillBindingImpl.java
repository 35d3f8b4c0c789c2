/*
 * Concrete bill-editing binding that maps the layout into ten slots, including a nested binding
 * for the included remark layout, and renders the bill type and time. Setters store a value, OR a
 * dirty bit under the lock and request a rebind. executeBindings clears the bits, writes the type
 * icon and name, forwards time to the nested binding, then runs that binding's pending work.
 * invalidateAll, the pending check and the lifecycle owner all cascade to the nested binding, so
 * both bindings refresh together.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ActivityEditBillBindingImpl extends ActivityEditBillBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots cover the whole tree. setIncludes(1, …) places the remark layout inside the
        // view in slot 1 and stores its binding in slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1, 
            new String[] {"include_edit_bill_remark"},
            new int[] {4},
            new int[] {com.zhy.qianyan.shorthand.R.layout.include_edit_bill_remark});
        // Views that only have an id take slots 5 to 9; slots 2 and 3 hold the expression-bound
        // type icon and name.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.etAmount, 6);
        sViewsWithIds.put(R.id.line1, 7);
        sViewsWithIds.put(R.id.gridViewPager, 8);
        sViewsWithIds.put(R.id.line2, 9);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    @NonNull
    private final com.zhy.qianyan.shorthand.databinding.IncludeEditBillRemarkBinding mboundView11;

    public ActivityEditBillBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityEditBillBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[6]
            , (com.zhy.qianyan.shorthand.bill.gridviewpager.GridViewPager) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[9]
            , (com.zhy.qianyan.shorthand.view.CustomTitleBar) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        this.ivType.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (com.zhy.qianyan.shorthand.databinding.IncludeEditBillRemarkBinding) bindings[4];
        // Registers the remark binding as a child, so its rebind requests go through this binding.
        setContainedBinding(this.mboundView11);
        this.tvType.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 matches both masks in executeBindings, so a full invalidation re-renders the
                // type and re-sends the time.
                mDirtyFlags = 0x4L;
        }
        // The included binding is invalidated too, so its views refresh in the same pass.
        mboundView11.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the remark binding counts as pending here, because this binding executes
        // it.
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids match the notifyPropertyChanged calls in setTime (18) and setBillType (3); any
        // other id returns false.
        if (18 == variableId) {
            setTime((java.lang.Long) variable);
        }
        else if (3 == variableId) {
            setBillType((com.zhy.qianyan.shorthand.greendao.QianBillType) variable);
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
    public void setBillType(@Nullable com.zhy.qianyan.shorthand.greendao.QianBillType BillType) {
        this.mBillType = BillType;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Propagated so the included binding shares this lifecycle owner.
        mboundView11.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Long time = mTime;
        com.zhy.qianyan.shorthand.greendao.QianBillType billType = mBillType;

        // 0x6 matches either billType (0x2) or a full invalidation (0x4); icon and name are always
        // refreshed together, and a null billType is passed straight to both adapters.
        if ((dirtyFlags & 0x6L) != 0) {
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindBillTypeIcon(this.ivType, billType);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindBillTypeName(this.tvType, billType);
        }
        // 0x5 matches either time (0x1) or a full invalidation; the time is not rendered here but
        // handed to the nested binding.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView11.setTime(time);
        }
        // Runs after setTime, so the nested binding renders the time forwarded in this same pass.
        executeBindingsOn(mboundView11);
    }
    /**
     * The constructor's closing invalidateAll replaces this all-ones start value with 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): time
        flag 1 (0x2L): billType
        flag 2 (0x4L): null
    flag mapping end*/
}
