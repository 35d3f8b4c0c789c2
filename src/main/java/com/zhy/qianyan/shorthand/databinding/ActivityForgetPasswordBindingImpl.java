/*
 * Keeps the title of the forget-password screen in step with the forgetPassword variable. The
 * constructor finds every view through a slot table, hands the views to the base class, and calls
 * invalidateAll. setForgetPassword, or setVariable with id 12, sets a bit in mDirtyFlags and
 * requests a rebind. Later, executeBindings takes and clears those bits under the object lock,
 * then shows forget_password in tvTitle when the value is true and change_password otherwise.
 * mDirtyFlags is the state that the setter and the binding pass share, and each access to it after
 * construction is synchronized on this.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ActivityForgetPasswordBindingImpl extends ActivityForgetPasswordBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps layout view ids to slots in the bindings array. Slot 0 is the root and slot 1 is
        // tvTitle, which mapBindings finds by its binding tag. The ids here fill slots 2 to 13, so
        // mapBindings is asked for 14 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivBack, 2);
        sViewsWithIds.put(R.id.tvSubtitle, 3);
        sViewsWithIds.put(R.id.etAccount, 4);
        sViewsWithIds.put(R.id.lineAccount, 5);
        sViewsWithIds.put(R.id.etCode, 6);
        sViewsWithIds.put(R.id.lineCode, 7);
        sViewsWithIds.put(R.id.tvCode, 8);
        sViewsWithIds.put(R.id.etPassword, 9);
        sViewsWithIds.put(R.id.linePassword, 10);
        sViewsWithIds.put(R.id.etPasswordAgain, 11);
        sViewsWithIds.put(R.id.linePasswordAgain, 12);
        sViewsWithIds.put(R.id.ivConfirm, 13);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityForgetPasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and returns the views as an array indexed by the
        // slots above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityForgetPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, because no observable object is bound. Each cast takes the slot
        // assigned in the table, e.g. etAccount is slot 4 and tvTitle slot 1.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[9]
            , (android.widget.EditText) bindings[11]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[13]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags that mapBindings used to find the root and tvTitle, then tags the root
        // with this binding.
        this.mboundView0.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // Forces a first pass so the title is set even if setForgetPassword is never called. With
        // a null value, safeUnbox yields false and the title is change_password.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit; it falls inside the 0x3 mask in executeBindings,
                // so the title is recomputed on the next pass.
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
        // 12 is the id for forgetPassword, the same id passed to notifyPropertyChanged. Any other
        // id returns false and leaves state unchanged, and a non-Boolean value makes the cast
        // throw.
        if (12 == variableId) {
            setForgetPassword((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setForgetPassword(@Nullable Boolean ForgetPassword) {
        // Stores the value before setting bit 0x1 under the lock. The pass that reads the flags
        // under the same lock therefore also sees the new value.
        this.mForgetPassword = ForgetPassword;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a setter that runs during the pass
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean forgetPassword = mForgetPassword;
        java.lang.String forgetPasswordTvTitleAndroidStringForgetPasswordTvTitleAndroidStringChangePassword = null;

        // Bit 0x1 or 0x2 means the title must be recomputed. For example, true gives the
        // forget_password string, while false or null gives change_password.
        if ((dirtyFlags & 0x3L) != 0) {

                if((dirtyFlags & 0x3L) != 0) {
                    if(androidx.databinding.ViewDataBinding.safeUnbox(forgetPassword)) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }

                // read forgetPassword ? @string/forget_password : @string/change_password
                forgetPasswordTvTitleAndroidStringForgetPasswordTvTitleAndroidStringChangePassword = androidx.databinding.ViewDataBinding.safeUnbox(forgetPassword) ? tvTitle.getResources().getString(R.string.forget_password) : tvTitle.getResources().getString(R.string.change_password);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, forgetPasswordTvTitleAndroidStringForgetPasswordTvTitleAndroidStringChangePassword);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): forgetPassword
        flag 1 (0x2L): invalidate all
        flag 2 (0x4L): forgetPassword ? @string/forget_password : @string/change_password (false branch)
        flag 3 (0x8L): forgetPassword ? @string/forget_password : @string/change_password (true branch)
    flag mapping end*/
}
