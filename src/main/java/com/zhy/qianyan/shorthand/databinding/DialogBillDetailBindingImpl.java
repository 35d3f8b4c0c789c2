/*
 * Fills the bill detail dialog from two nullable inputs: billType sets the icon and type name, and
 * bill supplies the content text and a timestamp. Three adapters render that timestamp as date,
 * day and week. The constructor maps 14 slots, passes typed views to the base class and schedules
 * a full first bind. Each setter raises its own dirty bit, so executeBindings rebinds only the
 * views fed by the input that changed, while bit 0x4 refreshes them all.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.greendao.QianBill;
import com.zhy.qianyan.shorthand.greendao.QianBillType;

public class DialogBillDetailBindingImpl extends DialogBillDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 7 to 13 are found by id. Slot 0 is the root, and slots 1 to 6 are ivIcon, tvType,
     * tvDay, tvWeek, tvDate and tvContent, the views this class writes.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvTitle, 7);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivClose, 8);
        sViewsWithIds.put(R.id.scrollView, 9);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvAmount, 10);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvPayType, 11);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.btnDelete, 12);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.btnEdit, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogBillDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots, 0 through 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private DialogBillDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // tvAmount and tvPayType are passed in here, but executeBindings never gives them values.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[13]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (androidx.core.widget.NestedScrollView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        this.ivIcon.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvContent.setTag(null);
        this.tvDate.setTag(null);
        this.tvDay.setTag(null);
        this.tvType.setTag(null);
        this.tvWeek.setTag(null);
        // Links this binding to the root view.
        setRootTag(root);
        // Schedules the first bind only after every field above is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies in both masks, 0x5 and 0x6, so all six bound views refresh.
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
        // Id 3 sets the bill type and id 2 the bill. Other ids return false, and a value of the
        // wrong type fails the cast.
        boolean variableSet = true;
        if (3 == variableId) {
            setBillType((QianBillType) variable);
        }
        else if (2 == variableId) {
            setBill((QianBill) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBillType(@Nullable QianBillType BillType) {
        // Stores the value, raises bit 0x1, notifies observers of id 3 and schedules a rebind.
        this.mBillType = BillType;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setBill(@Nullable QianBill Bill) {
        // Stores the value, raises bit 0x2, notifies observers of id 2 and schedules a rebind.
        this.mBill = Bill;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so every change report returns false.
        switch (localFieldId) {
            default :
                return false;
        }
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under the lock, so changes made during this pass are kept for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zhy.qianyan.shorthand.greendao.QianBillType billType = mBillType;
        java.lang.String billContent = null;
        com.zhy.qianyan.shorthand.greendao.QianBill bill = mBill;
        long billBillTime = 0;

        // A null bill leaves content null and the time 0. Both values are still passed on to the
        // views below.
        if ((dirtyFlags & 0x6L) != 0) {
                if (bill != null) {
                    // read bill.content
                    billContent = bill.getContent();
                    // read bill.billTime
                    billBillTime = bill.getBill_time();
                }
        }
        // Example: after only setBill, dirtyFlags is 0x2. 0x2 & 0x5 is 0, so the icon and type
        // name keep their values, while 0x2 & 0x6 is 2, so the content and the three time views
        // rebind.
        if ((dirtyFlags & 0x5L) != 0) {
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindBillTypeIcon(this.ivIcon, billType);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindBillTypeName(this.tvType, billType);
        }
        // All three time views receive the same value read from getBill_time.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvContent, billContent);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindDate(this.tvDate, billBillTime);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindDay(this.tvDay, billBillTime);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindWeek(this.tvWeek, billBillTime);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): BillType
        flag 1 (0x2L): Bill
        flag 2 (0x4L): null
    flag mapping end*/
}
