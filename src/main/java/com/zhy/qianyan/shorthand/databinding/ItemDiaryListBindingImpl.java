/*
 * Binds a diary list row from five pushed values. Each setter stores its value, sets its own bit
 * in mDirtyFlags under the instance lock, notifies listeners under its variable id and requests a
 * rebind. executeBindings reads and clears the bits and runs only the groups whose mask matches.
 * The timestamp is unboxed once and shared by the day, week and hour views. The feel color,
 * address, weather and voice visibility each drive their own views.
 */
package com.zhy.qianyan.shorthand.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.R;

public class ItemDiaryListBindingImpl extends ItemDiaryListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The id-only views take slots 8 to 12, the seven tagged views sit at 1 to 7, and the root
        // is at 0.
        sViewsWithIds.put(R.id.tvContent, 8);
        sViewsWithIds.put(R.id.tvContentMore, 9);
        sViewsWithIds.put(R.id.banner, 10);
        sViewsWithIds.put(R.id.indicator, 11);
        sViewsWithIds.put(R.id.ivUpload, 12);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemDiaryListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots: the root, seven tagged views at 1 to 7 and five id-only views at 8 to
        // 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ItemDiaryListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.youth.banner.Banner) bindings[10]
            , (android.view.View) bindings[11]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.ivAudio.setTag(null);
        this.ivWeather.setTag(null);
        this.tvDay.setTag(null);
        this.tvHour.setTag(null);
        this.tvPosition.setTag(null);
        this.tvTime.setTag(null);
        this.tvWeek.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the catch-all bit. Every mask in executeBindings (0x21, 0x22, 0x24,
                // 0x28, 0x30) includes it, so the first pass fills every bound view.
                mDirtyFlags = 0x20L;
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
        // Routes ids 8, 11, 1, 21 and 17 to their setters and returns false for any other id. For
        // ids 21 and 17 the Integer is unboxed, so a null value throws NullPointerException; a
        // value of the wrong type throws ClassCastException.
        boolean variableSet = true;
        if (8 == variableId) {
            setCreateTime((java.lang.Long) variable);
        }
        else if (11 == variableId) {
            setFeelColor((java.lang.String) variable);
        }
        else if (1 == variableId) {
            setAddress((java.lang.String) variable);
        }
        else if (21 == variableId) {
            setWeather((java.lang.Integer) variable);
        }
        else if (17 == variableId) {
            setShowVoice((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCreateTime(@Nullable java.lang.Long CreateTime) {
        this.mCreateTime = CreateTime;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Each setter reports its change under the same id setVariable accepts for it, here 8.
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setFeelColor(@Nullable java.lang.String FeelColor) {
        this.mFeelColor = FeelColor;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public void setAddress(@Nullable java.lang.String Address) {
        this.mAddress = Address;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setWeather(int Weather) {
        this.mWeather = Weather;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    public void setShowVoice(int ShowVoice) {
        this.mShowVoice = ShowVoice;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(17);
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
            // Reading and clearing under the lock means a setter that runs during this pass leaves
            // its bit set for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Long createTime = mCreateTime;
        java.lang.String feelColor = mFeelColor;
        java.lang.String address = mAddress;
        int weather = mWeather;
        int showVoice = mShowVoice;
        long androidxDatabindingViewDataBindingSafeUnboxCreateTime = 0;

        // Runs for bit 0x1 or the catch-all. safeUnbox turns a null createTime into 0, which is
        // still formatted. tvDay goes to bindDay here and to bindTextColor below, so the two bits
        // update it independently.
        if ((dirtyFlags & 0x21L) != 0) {
                androidxDatabindingViewDataBindingSafeUnboxCreateTime = androidx.databinding.ViewDataBinding.safeUnbox(createTime);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindDay(this.tvDay, androidxDatabindingViewDataBindingSafeUnboxCreateTime);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindWeek(this.tvWeek, androidxDatabindingViewDataBindingSafeUnboxCreateTime);
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindTime(this.tvHour, androidxDatabindingViewDataBindingSafeUnboxCreateTime);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            // For example, setFeelColor alone leaves 0x2. Then 0x2 & 0x22 is 0x2 but 0x2 & 0x21 is
            // 0, so only this color call runs and bindDay is skipped.
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindTextColor(this.tvDay, feelColor);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            // A null address is passed to bindPosition unchanged.
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindPosition(this.tvPosition, address);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // Receives 0 if setWeather was never called, since the field is a plain int.
            com.zhy.qianyan.shorthand.adapter.BindingAdapterKt.bindWeather(this.ivWeather, weather);
        }
        if ((dirtyFlags & 0x30L) != 0) {
                // The same value controls both the audio icon and tvTime, so the two always show
                // or hide together.
                this.ivAudio.setVisibility(showVoice);
                this.tvTime.setVisibility(showVoice);
        }
    }
    /**
     * Starts as all ones until the constructor's invalidateAll sets 0x20.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): createTime
        flag 1 (0x2L): feelColor
        flag 2 (0x4L): address
        flag 3 (0x8L): weather
        flag 4 (0x10L): showVoice
        flag 5 (0x20L): null
    flag mapping end*/
}
