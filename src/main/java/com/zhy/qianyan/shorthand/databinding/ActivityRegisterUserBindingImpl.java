/*
 * Drives the register-user gender toggle: one nullable selectedMan flag decides which of tvMan and
 * tvWoman shows the selected colour and background. The other view shows the unselected ones. The
 * constructor maps the tree into 12 slots, passes the typed views to the base class and schedules
 * a full first bind. setSelectedMan raises bit 0x1 and requests a rebind. executeBindings then
 * reads the bits, loads colours and drawables from resources and applies them to both text views
 * in one step. Both views take their styles from the same unboxed value, so they always end up in
 * opposite states.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ActivityRegisterUserBindingImpl extends ActivityRegisterUserBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 3 to 11 are found by view id. Slot 0 is the root, and slots 1 and 2 are tvMan and
     * tvWoman, the only views executeBindings writes.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.clAvatar, 4);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivAvatar, 5);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvAvatar, 6);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.line, 7);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.tvNickname, 8);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.etNickname, 9);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivEdit, 10);
        sViewsWithIds.put(com.zhy.qianyan.shorthand.R.id.ivConfirm, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityRegisterUserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots, 0 through 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityRegisterUserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the slot table: tvMan is bindings[1] and tvWoman is bindings[2], both
        // passed in the base constructor's parameter order.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.EditText) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.view.View) bindings[7]
            , (com.zhy.qianyan.shorthand.view.CustomTitleBar) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Bound views have their tags reset to null once they are held in fields.
        this.tvMan.setTag(null);
        this.tvWoman.setTag(null);
        // Links this binding to the root view.
        setRootTag(root);
        // Runs after the views are in place because it schedules the first bind over them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh bit. It falls inside the 0x3 mask, so the first pass
                // styles both views even if selectedMan was never set.
                mDirtyFlags = 0x2L;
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
        // 16 is the only variable id this layout accepts. Other ids return false, and a value that
        // is not a Boolean fails the cast.
        boolean variableSet = true;
        if (16 == variableId) {
            setSelectedMan((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelectedMan(@Nullable Boolean SelectedMan) {
        // Stores the value before raising bit 0x1, then notifies observers of id 16 and schedules
        // executeBindings.
        this.mSelectedMan = SelectedMan;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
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
        // Reads and clears the flags under the lock, so a setter that runs during the pass raises
        // a new bit for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean selectedMan = mSelectedMan;
        boolean selectedManJavaLangBooleanFalse = false;
        int selectedManTvManAndroidColorTvColorRegisterUserSelectedTvManAndroidColorTvColorRegisterUserUnselected = 0;
        android.graphics.drawable.Drawable selectedManTvManAndroidDrawableShapeRegisterUserGenderSelectedTvManAndroidDrawableShapeRegisterUserGenderUnselected = null;
        int selectedManNotTvWomanAndroidColorTvColorRegisterUserSelectedTvWomanAndroidColorTvColorRegisterUserUnselected = 0;
        android.graphics.drawable.Drawable selectedManNotTvWomanAndroidDrawableShapeRegisterUserGenderSelectedTvWomanAndroidDrawableShapeRegisterUserGenderUnselected = null;

        // Either bit 0x1 or bit 0x2 leads here, and both views are restyled together. A null
        // selectedMan unboxes to false.
        if ((dirtyFlags & 0x3L) != 0) {
                // read SelectedMan
                selectedManJavaLangBooleanFalse = androidx.databinding.ViewDataBinding.safeUnbox(selectedMan);

            // This mask is the same as the enclosing test, so the branch always runs here. The
            // bits it sets go only into the local dirtyFlags copy and are never written back to
            // mDirtyFlags.
            if ((dirtyFlags & 0x3L) != 0) {
                if(selectedManJavaLangBooleanFalse) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
            }

            // Example: with selectedMan true, tvMan gets the selected colour and shape here, and
            // the negated value below gives tvWoman the unselected ones. With false or null, both
            // are reversed.
            selectedManTvManAndroidColorTvColorRegisterUserSelectedTvManAndroidColorTvColorRegisterUserUnselected = ((selectedManJavaLangBooleanFalse) ? (getColorFromResource(tvMan, com.zhy.qianyan.shorthand.R.color.tv_color_register_user_selected)) : (getColorFromResource(tvMan, com.zhy.qianyan.shorthand.R.color.tv_color_register_user_unselected)));
            selectedManTvManAndroidDrawableShapeRegisterUserGenderSelectedTvManAndroidDrawableShapeRegisterUserGenderUnselected = ((selectedManJavaLangBooleanFalse) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(tvMan.getContext(), com.zhy.qianyan.shorthand.R.drawable.shape_register_user_gender_selected)) : (androidx.appcompat.content.res.AppCompatResources.getDrawable(tvMan.getContext(), com.zhy.qianyan.shorthand.R.drawable.shape_register_user_gender_unselected)));


            // read !SelectedMan
            boolean SelectedManJavaLangBooleanFalseNot = !(selectedManJavaLangBooleanFalse);
            // Same local bit bookkeeping as above, keyed on the negated value.
            if ((dirtyFlags & 0x3L) != 0) {
                if(SelectedManJavaLangBooleanFalseNot) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x40L;
                }
            }


            // tvWoman is driven by the negated flag, so exactly one of the two views shows the
            // selected resources.
            selectedManNotTvWomanAndroidColorTvColorRegisterUserSelectedTvWomanAndroidColorTvColorRegisterUserUnselected = ((SelectedManJavaLangBooleanFalseNot) ? (getColorFromResource(tvWoman, com.zhy.qianyan.shorthand.R.color.tv_color_register_user_selected)) : (getColorFromResource(tvWoman, com.zhy.qianyan.shorthand.R.color.tv_color_register_user_unselected)));
            selectedManNotTvWomanAndroidDrawableShapeRegisterUserGenderSelectedTvWomanAndroidDrawableShapeRegisterUserGenderUnselected = ((SelectedManJavaLangBooleanFalseNot) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(tvWoman.getContext(), com.zhy.qianyan.shorthand.R.drawable.shape_register_user_gender_selected)) : (androidx.appcompat.content.res.AppCompatResources.getDrawable(tvWoman.getContext(), com.zhy.qianyan.shorthand.R.drawable.shape_register_user_gender_unselected)));
        }
        // Background and text colour are applied to both views in one block, so neither view is
        // left in a stale state.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.tvMan, selectedManTvManAndroidDrawableShapeRegisterUserGenderSelectedTvManAndroidDrawableShapeRegisterUserGenderUnselected);
            this.tvMan.setTextColor(selectedManTvManAndroidColorTvColorRegisterUserSelectedTvManAndroidColorTvColorRegisterUserUnselected);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.tvWoman, selectedManNotTvWomanAndroidDrawableShapeRegisterUserGenderSelectedTvWomanAndroidDrawableShapeRegisterUserGenderUnselected);
            this.tvWoman.setTextColor(selectedManNotTvWomanAndroidColorTvColorRegisterUserSelectedTvWomanAndroidColorTvColorRegisterUserUnselected);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): SelectedMan
        flag 1 (0x2L): null
    flag mapping end*/
}
