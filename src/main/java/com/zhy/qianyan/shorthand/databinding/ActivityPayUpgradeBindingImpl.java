/*
 * Binds two nullable pay-method choice flags to the two image views in slots 1 and 2 of the pay
 * upgrade layout, and exposes the layout's other views as typed fields. The constructor maps the
 * inflated tree into a 26-slot array, passes the typed views to the base class and schedules a
 * full first bind. Each setter stores its Boolean, raises one dirty bit and requests a rebind.
 * executeBindings then reads and clears those bits and passes only the affected flag to
 * bindPayUpgradePayTypeChoose. The setters and the binding pass share only mDirtyFlags, and every
 * read or write of it in these methods happens inside a lock on this.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ActivityPayUpgradeBindingImpl extends ActivityPayUpgradeBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. Slots 3 to 25 are found by id. Slots 0 to 2
     * hold the root and the two image views that executeBindings writes. Moving an entry here
     * means changing the matching cast in the private constructor.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.clStorage, 4);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivCloud, 5);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvStorageTitle, 6);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvStorageSubtitle, 7);
        sViewsWithIds.put(2131297249, 8);
        sViewsWithIds.put(2131296956, 9);
        sViewsWithIds.put(2131297209, 10);
        sViewsWithIds.put(2131297248, 11);
        sViewsWithIds.put(2131296725, 12);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.clPay, 13);
        sViewsWithIds.put(2131297214, 14);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvPayAmountRemark, 15);
        sViewsWithIds.put(2131297219, 16);
        sViewsWithIds.put(2131297216, 17);
        sViewsWithIds.put(2131297217, 18);
        sViewsWithIds.put(2131297275, 19);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.line, 20);
        sViewsWithIds.put(2131296463, 21);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivWechatPay, 22);
        sViewsWithIds.put(2131296428, 23);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivAliPay, 24);
        sViewsWithIds.put(2131296663, 25);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Slot 1 gets chooseWechatPay on any pass whose flags intersect 0x5.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * Slot 2 gets chooseAliPay on any pass whose flags intersect 0x6.
     */
    @NonNull
    private final android.widget.ImageView mboundView2;

    public ActivityPayUpgradeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 is the slot count, covering slots 0 through 25 above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private ActivityPayUpgradeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable local fields, which is why onFieldChange has no cases.
        // Each cast takes the slot that sViewsWithIds gave that view. For example, R.id.toolbar
        // was put in slot 3, so bindings[3] is cast to CustomTitleBar.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[22]
            , (android.view.View) bindings[20]
            , (android.widget.ProgressBar) bindings[9]
            , (com.zhy.qianyan.shorthand.view.CustomTitleBar) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[19]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Once a view is held in a field, its tag is reset to null.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        // Links this binding to the root view, so the binding can be found again from that view.
        setRootTag(root);
        // Comes last because it schedules the first bind, and that bind reads the fields assigned
        // above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is flag 2, the full-refresh bit. It falls in both masks that executeBindings
                // tests, 0x5 and 0x6, so both image views rebind. Plain assignment also replaces
                // the all-ones starting value of mDirtyFlags.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is still waiting for executeBindings to clear it.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Id 5 goes to setChooseWechatPay and id 4 to setChooseAliPay. Any other id returns false,
        // so the caller knows this layout has no such variable. A value that is not a Boolean
        // fails the cast with ClassCastException.
        boolean variableSet = true;
        if (5 == variableId) {
            setChooseWechatPay((Boolean) variable);
        }
        else if (4 == variableId) {
            setChooseAliPay((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChooseWechatPay(@Nullable Boolean ChooseWechatPay) {
        // The value is written before the dirty bit is raised, then observers of id 5 are notified
        // and a rebind is scheduled. Null is accepted and is bound as false.
        this.mChooseWechatPay = ChooseWechatPay;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setChooseAliPay(@Nullable Boolean ChooseAliPay) {
        // Same order as the other setter, using bit 0x2 and id 4.
        this.mChooseAliPay = ChooseAliPay;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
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
        // Reads and clears the flags in one locked step. A setter that runs during this pass
        // therefore raises a new bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean chooseWechatPay = mChooseWechatPay;
        java.lang.Boolean chooseAliPay = mChooseAliPay;
        boolean chooseWechatPayJavaLangBooleanFalse = false;
        boolean chooseAliPayJavaLangBooleanFalse = false;

        // safeUnbox turns a null Boolean into false. Example: after only setChooseAliPay,
        // dirtyFlags is 0x2. 0x2 & 0x5 is 0, so this read and the mboundView1 update are skipped,
        // while 0x2 & 0x6 is 2, so mboundView2 is rebound.
        if ((dirtyFlags & 0x5L) != 0) {
                // read ChooseWechatPay
                chooseWechatPayJavaLangBooleanFalse = androidx.databinding.ViewDataBinding.safeUnbox(chooseWechatPay);
        }
        if ((dirtyFlags & 0x6L) != 0) {
                // read ChooseAliPay
                chooseAliPayJavaLangBooleanFalse = androidx.databinding.ViewDataBinding.safeUnbox(chooseAliPay);
        }
        // mDirtyFlags bits: 0x1 is chooseWechatPay, 0x2 is chooseAliPay, 0x4 is the full refresh
        // set by invalidateAll. Each image view reacts only to its own bit and the refresh bit.
        if ((dirtyFlags & 0x5L) != 0) {
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindPayUpgradePayTypeChoose(this.mboundView1, chooseWechatPayJavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindPayUpgradePayTypeChoose(this.mboundView2, chooseAliPayJavaLangBooleanFalse);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): chooseWechatPay
        flag 1 (0x2L): chooseAliPay
        flag 2 (0x4L): null
    flag mapping end*/
}
