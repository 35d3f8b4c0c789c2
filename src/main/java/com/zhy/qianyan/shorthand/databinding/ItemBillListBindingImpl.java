/*
 * Binds one bill list row from two pushed values: the bill, whose bill time is shown, and its bill
 * type, which drives the icon and type name. Each setter sets its bit in mDirtyFlags under the
 * instance lock, notifies listeners and requests a rebind. executeBindings reads and clears the
 * bits and refreshes only the views whose mask matches. Nothing is observed, so onFieldChange
 * always returns false.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ItemBillListBindingImpl extends ItemBillListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The id-only views take slots 4 to 7. Slots 1 to 3 hold the tagged views ivIcon, tvType
        // and tvTime, in that order.
        sViewsWithIds.put(R.id.tvTotal, 4);
        sViewsWithIds.put(R.id.tvContent, 5);
        sViewsWithIds.put(R.id.tvAmount, 6);
        sViewsWithIds.put(R.id.ivCloud, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemBillListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root at 0, three tagged views at 1 to 3 and four id-only views at 4 to
        // 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemBillListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.ivIcon.setTag(null);
        this.tvTime.setTag(null);
        this.tvType.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the catch-all bit and is contained in both masks, 0x5 and 0x6. So the
                // first pass fills the time, icon and type name.
                mDirtyFlags = 0x4L;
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
        // Id 2 sets the bill and id 3 the bill type; other ids return false. A value of the wrong
        // type throws ClassCastException at the cast.
        if (2 == variableId) {
            setBill((com.zhy.qianyan.shorthand.greendao.QianBill) variable);
        }
        else if (3 == variableId) {
            setBillType((com.zhy.qianyan.shorthand.greendao.QianBillType) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBill(@Nullable com.zhy.qianyan.shorthand.greendao.QianBill Bill) {
        this.mBill = Bill;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a setter racing this pass leaves its bit
            // set for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zhy.qianyan.shorthand.greendao.QianBill bill = mBill;
        com.zhy.qianyan.shorthand.greendao.QianBillType billType = mBillType;
        long billBillTime = 0;

        // Runs for the bill bit 0x1 or the catch-all. With a null bill, billBillTime stays 0 and
        // bindTime is still called with 0.
        if ((dirtyFlags & 0x5L) != 0) {
                if (bill != null) {
                    billBillTime = bill.getBill_time();
                }
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindTime(this.tvTime, billBillTime);
        }
        // For example, setBillType alone leaves 0x2. Then 0x2 & 0x5 is 0 and 0x2 & 0x6 is 0x2, so
        // the time stays as it was and only the icon and name are redrawn.
        if ((dirtyFlags & 0x6L) != 0) {
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindBillTypeIcon(this.ivIcon, billType);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindBillTypeName(this.tvType, billType);
        }
    }
    /**
     * Starts as all ones until the constructor's invalidateAll sets 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bill
        flag 1 (0x2L): billType
        flag 2 (0x4L): null
    flag mapping end*/
}
