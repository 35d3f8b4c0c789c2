/*
 * Switches the login screen between password login and code login from one nullable Boolean,
 * codeLogin. The constructor collects 23 views through mapBindings and a slot table, passes them
 * to the base class, and calls invalidateAll. setCodeLogin, or setVariable with id 6, sets a dirty
 * bit and requests a rebind. executeBindings then takes and clears the bits under the object lock,
 * sets the visibility of seven views and swaps the texts of tvTitle and tvLoginType. setView only
 * stores its argument and plays no part in that path; mDirtyFlags is the state the setter and the
 * pass share.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Lists only the views without bound expressions, in slots 10 to 22. Slots 1 to 9 hold the
        // nine views with expressions, which mapBindings finds by their tags, and slot 0 is the
        // root, for 23 slots in all.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivBack, 10);
        sViewsWithIds.put(R.id.ivLogo, 11);
        sViewsWithIds.put(R.id.etAccount, 12);
        sViewsWithIds.put(R.id.lineAccount, 13);
        sViewsWithIds.put(R.id.verify_layout, 14);
        sViewsWithIds.put(R.id.ivLogin, 15);
        sViewsWithIds.put(R.id.tvQuickLogin, 16);
        sViewsWithIds.put(R.id.ivWeChat, 17);
        sViewsWithIds.put(R.id.ivQQ, 18);
        sViewsWithIds.put(R.id.agree_layout, 19);
        sViewsWithIds.put(R.id.agreeCheckBox, 20);
        sViewsWithIds.put(R.id.user_agreement, 21);
        sViewsWithIds.put(R.id.user_agree_hint, 22);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments must follow the base constructor's alphabetical order, so the slot numbers
        // jump around: etCode is slot 2 and etPassword slot 5, while etAccount is slot 12.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[20]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.EditText) bindings[12]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[5]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[17]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            );
        // Clears the tags on exactly the nine bound views and the root, the ones mapBindings found
        // through tags, before tagging the root with this binding.
        this.etCode.setTag(null);
        this.etPassword.setTag(null);
        this.ivPasswordVisibility.setTag(null);
        this.lineCode.setTag(null);
        this.linePassword.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCode.setTag(null);
        this.tvForgetPassword.setTag(null);
        this.tvLoginType.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // Runs a first pass at once. With codeLogin still null, safeUnbox gives false, so the
        // password views show and tvTitle reads login_password.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidate-all bit and lies inside the 0x5 mask, so every bound view
                // is updated on the next pass.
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
        // 6 maps to codeLogin and 19 to view. Any other id returns false without touching state,
        // and a value of the wrong type makes the cast throw.
        if (6 == variableId) {
            setCodeLogin((Boolean) variable);
        }
        else if (19 == variableId) {
            setView((android.view.View) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCodeLogin(@Nullable Boolean CodeLogin) {
        // Stores the value, sets bit 0x1 under the lock, notifies listeners of id 6, then requests
        // a rebind. Several calls before the pass runs merge into one update, because
        // executeBindings reads mCodeLogin only when it runs.
        this.mCodeLogin = CodeLogin;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setView(@Nullable View View) {
        // Only stores the reference; no dirty bit, notification or rebind follows, and
        // executeBindings never reads mView.
        this.mView = View;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a setter running during the pass sets
        // new bits and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The value is read once into a local after the flags are cleared, so every view in this
        // pass uses the same value.
        java.lang.Boolean codeLogin = mCodeLogin;
        java.lang.String codeLoginTvLoginTypeAndroidStringLoginPasswordTvLoginTypeAndroidStringLoginCode = null;
        int codeLoginViewGoneViewVisible = 0;
        int codeLoginViewInvisibleViewVisible = 0;
        java.lang.String codeLoginTvTitleAndroidStringLoginCodeTvTitleAndroidStringLoginPassword = null;
        int codeLoginViewVisibleViewGone = 0;

        // Recomputes the values only when codeLogin changed (0x1) or everything was invalidated
        // (0x4).
        if ((dirtyFlags & 0x5L) != 0) {

                if((dirtyFlags & 0x5L) != 0) {
                    if(androidx.databinding.ViewDataBinding.safeUnbox(codeLogin)) {
                            dirtyFlags |= 0x40L;
                        if((dirtyFlags & 0x5L) != 0) {
                            dirtyFlags |= 0x100L;
                        }
                        if((dirtyFlags & 0x5L) != 0) {
                            dirtyFlags |= 0x1000L;
                        }
                    }
                    else {
                            dirtyFlags |= 0x20L;
                        if((dirtyFlags & 0x5L) != 0) {
                            dirtyFlags |= 0x80L;
                        }
                        if((dirtyFlags & 0x5L) != 0) {
                            dirtyFlags |= 0x800L;
                        }
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(!androidx.databinding.ViewDataBinding.safeUnbox(codeLogin)) {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x200L;
                    }
                }


                // read codeLogin ? @string/login_code : @string/login_password
                codeLoginTvTitleAndroidStringLoginCodeTvTitleAndroidStringLoginPassword = androidx.databinding.ViewDataBinding.safeUnbox(codeLogin) ? tvTitle.getResources().getString(R.string.login_code) : tvTitle.getResources().getString(R.string.login_password);
                // read codeLogin ? View.GONE : View.VISIBLE
                codeLoginViewGoneViewVisible = androidx.databinding.ViewDataBinding.safeUnbox(codeLogin) ? android.view.View.GONE : android.view.View.VISIBLE;
                // read codeLogin ? @string/login_password : @string/login_code
                codeLoginTvLoginTypeAndroidStringLoginPasswordTvLoginTypeAndroidStringLoginCode = androidx.databinding.ViewDataBinding.safeUnbox(codeLogin) ? tvLoginType.getResources().getString(R.string.login_password) : tvLoginType.getResources().getString(R.string.login_code);
                // read codeLogin ? View.INVISIBLE : View.VISIBLE
                codeLoginViewInvisibleViewVisible = androidx.databinding.ViewDataBinding.safeUnbox(codeLogin) ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
                // read codeLogin ? View.VISIBLE : View.GONE
                codeLoginViewVisibleViewGone = androidx.databinding.ViewDataBinding.safeUnbox(codeLogin) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Worked example for true: etCode, lineCode and tvCode become VISIBLE. etPassword,
        // linePassword and ivPasswordVisibility become GONE, and tvForgetPassword becomes
        // INVISIBLE, so it keeps its space. tvTitle shows login_code and tvLoginType shows
        // login_password. False or null reverses all of this: the code views are GONE, every other
        // view is VISIBLE, and the two texts swap.
        if ((dirtyFlags & 0x5L) != 0) {

            this.etCode.setVisibility(codeLoginViewVisibleViewGone);
            this.etPassword.setVisibility(codeLoginViewGoneViewVisible);
            this.ivPasswordVisibility.setVisibility(codeLoginViewGoneViewVisible);
            this.lineCode.setVisibility(codeLoginViewVisibleViewGone);
            this.linePassword.setVisibility(codeLoginViewGoneViewVisible);
            this.tvCode.setVisibility(codeLoginViewVisibleViewGone);
            this.tvForgetPassword.setVisibility(codeLoginViewInvisibleViewVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvLoginType, codeLoginTvLoginTypeAndroidStringLoginPasswordTvLoginTypeAndroidStringLoginCode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, codeLoginTvTitleAndroidStringLoginCodeTvTitleAndroidStringLoginPassword);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): codeLogin
        flag 2 (0x4L): invalidate all
        flags 3-12 (0x8L - 0x1000L): true and false branches of the codeLogin expressions
    flag mapping end*/
}
