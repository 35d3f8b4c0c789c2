/*
 * Binds a bill list header from three pushed values (a bill type, a date string and a view model)
 * plus one observed value, the view model's amount LiveData. Each setter stores its value, sets
 * its bit in mDirtyFlags under the instance lock and asks for a rebind. executeBindings later
 * reads those bits and refreshes only the views they affect. The amount is registered in
 * observable slot 0, and onFieldChange turns its changes into a further dirty bit, so a new amount
 * reaches tvAmount without any setter call.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class HeaderBillListBindingImpl extends HeaderBillListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These are views that have an id but no expression. Each value is that view's index in
        // the array mapBindings fills: slot 0 is the root, slots 1 to 3 are the three
        // expression-bearing TextViews, and slots 4 to 7 come from this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clDate, 4);
        sViewsWithIds.put(R.id.clType, 5);
        sViewsWithIds.put(R.id.btnRecord, 6);
        sViewsWithIds.put(R.id.clReport, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public HeaderBillListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 8 is the root slot, plus three tagged text views at 1 to 3, plus the four id-only
        // views at 4 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private HeaderBillListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; executeBindings uses slot 0 for the amount
        // LiveData.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags that mapBindings used to locate these views frees them for other use.
        // setRootTag then links the root back to this binding so the binding can be looked up from
        // its view.
        this.mboundView0.setTag(null);
        this.tvAmount.setTag(null);
        this.tvDate.setTag(null);
        this.tvType.setTag(null);
        setRootTag(root);
        // Marks every expression dirty so the first pass fills all bound views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the catch-all bit. It is part of every mask in executeBindings (0x1c,
                // 0x11 and 0x12), so one pass refreshes amount, type and date. It replaces the
                // current flags rather than adding to them.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a variable id to its typed setter, and unknown ids return false so callers can
        // tell the variable is not part of this layout. A value of the wrong type throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        if (3 == variableId) {
            setBillType((com.zhy.qianyan.shorthand.greendao.QianBillType) variable);
        }
        else if (9 == variableId) {
            setDate((java.lang.String) variable);
        }
        else if (20 == variableId) {
            setViewModel((com.zhy.qianyan.shorthand.bill.viewmodel.BillViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBillType(@Nullable com.zhy.qianyan.shorthand.greendao.QianBillType BillType) {
        this.mBillType = BillType;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners hear the change under id 3, the same id setVariable accepts for the bill type.
        // requestRebind schedules executeBindings instead of running it immediately.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setDate(@Nullable java.lang.String Date) {
        this.mDate = Date;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.zhy.qianyan.shorthand.bill.viewmodel.BillViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only changes reported for slot 0 with field id 0 count. They set 0x8, which only
                // the 0x1c mask tests, so a new amount redraws tvAmount alone. Returning true
                // tells the base class a rebind is needed.
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags |= 0x8L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reading and clearing in one locked step means a setter that runs during this pass
            // sets fresh bits and earns another pass instead of being lost.
            mDirtyFlags = 0;
        }
        com.zhy.qianyan.shorthand.greendao.QianBillType billType = mBillType;
        java.lang.String date = mDate;
        com.zhy.qianyan.shorthand.bill.viewmodel.BillViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAmountLiveData = null;
        java.lang.String viewModelAmountLiveDataGetValue = null;

        // The 0x1c mask joins the view model bit 0x4, the LiveData bit 0x8 and the catch-all 0x10.
        // With a null view model, slot 0 is registered with null, which drops any earlier
        // LiveData, and null text is passed for tvAmount.
        if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    viewModelAmountLiveData = viewModel.getAmountLiveData();
                }
                updateLiveDataRegistration(0, viewModelAmountLiveData);
                if (viewModelAmountLiveData != null) {
                    viewModelAmountLiveDataGetValue = viewModelAmountLiveData.getValue();
                }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAmount, viewModelAmountLiveDataGetValue);
        }
        // Runs for the bill type bit 0x1 or the catch-all; a null billType is passed on unchanged.
        if ((dirtyFlags & 0x11L) != 0) {
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindBillTypeNameAndColor(this.tvType, billType);
        }
        // For example, setDate alone leaves 0x2. Then 0x2 & 0x1c and 0x2 & 0x11 are both 0, while
        // 0x2 & 0x12 is 0x2, so only tvDate is redrawn.
        if ((dirtyFlags & 0x12L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDate, date);
        }
    }
    /**
     * Starts as all ones until the constructor's invalidateAll sets it to 0x10. Bit 0x8, set in
     * onFieldChange, marks a change of the amount LiveData.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): billType
        flag 1 (0x2L): date
        flag 2 (0x4L): viewModel
        flag 3 (0x10L): null
    flag mapping end*/
}
