/*
 * Builds one-tap option lists in a dialog, either anchored at the bottom with a close button and
 * an optional highlighted row, or centered without either. Each row is inflated from datas, tagged
 * with its index and wired to dismiss the dialog and report that index. Closing any other way
 * cancels the dialog, which reports onCancel.
 */
package com.zhy.qianyan.shorthand.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zhy.qianyan.shorthand.R;

public class CustomBottomPicker {

    private Context context;

    public CustomBottomPicker(Context context) {
        this.context = context;
    }

    /**
     * Passes 0 as selected, which matches no index, so no row is highlighted.
     */
    public Dialog showAlert(String[] datas, final OnPickerSelectListener mListener) {
        return showAlert(datas, 0, mListener);
    }

    /**
     * selected is 1-based: selected 2 highlights index 1, while 0 or any value past the array
     * length highlights nothing.
     */
    public Dialog showAlert(String[] datas, int selected, final OnPickerSelectListener mListener) {
        final Dialog dlg = new Dialog(context, R.style.bottom_picker_dialog_style);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_bottom_picker_layout, null);

        // Asks for a width larger than any screen, so the list spans the full width the dialog
        // window allows.
        layout.setMinimumWidth(10000);

        TextView cancelBtn = layout.findViewById(R.id.close_dialog);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the cancel listener below fires and the listener
                // gets onCancel.
                dlg.cancel();
            }
        });

        LinearLayout llItem = layout.findViewById(R.id.llItem);
        llItem.removeAllViews();
        if (datas != null && datas.length > 0) {
            for (int i = 0; i < datas.length; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.bottom_picker_item, null);
                TextView tvItem = view.findViewById(R.id.tvItem);
                if (i == selected - 1) {
                    tvItem.setTextColor(ContextCompat.getColor(context, R.color.text_color_red));
                }
                tvItem.setTag(i);
                // dismiss, not cancel, keeps onCancel from firing after a pick; with a null
                // listener the tap does nothing and the dialog stays open.
                tvItem.setOnClickListener(v -> {
                    if (mListener != null) {
                        dlg.dismiss();
                        mListener.onSelectItem((int) v.getTag());
                    }
                });
                tvItem.setText(datas[i]);
                llItem.addView(view);
            }
        }

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        // Applies the edited attributes to the window, placing it against the bottom edge.
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        // Runs for the close button, an outside tap and the back key, never for a picked row.
        dlg.setOnCancelListener(d -> {
            if (mListener != null) mListener.onCancel();
        });
        dlg.setContentView(layout);
        dlg.show();

        return dlg;
    }

    /**
     * Same row wiring as showAlert, but centered, with no close button and no highlighted row;
     * only an outside tap or back cancels it.
     */
    public Dialog showCenterAlert(String[] datas, final OnPickerSelectListener mListener) {
        final Dialog dlg = new Dialog(context, R.style.center_picker_dialog_style);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_center_picker_layout, null);

        layout.setMinimumWidth(10000);

        LinearLayout llItem = layout.findViewById(R.id.llItem);
        llItem.removeAllViews();
        if (datas != null && datas.length > 0) {
            for (int i = 0; i < datas.length; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.center_picker_item, null);
                TextView tvItem = view.findViewById(R.id.tvItem);
                tvItem.setTag(i);
                tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            dlg.dismiss();
                            mListener.onSelectItem((int) v.getTag());
                        }
                    }
                });
                tvItem.setText(datas[i]);
                llItem.addView(view);
            }
        }

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnCancelListener(d -> {
            if (mListener != null) mListener.onCancel();
        });
        dlg.setContentView(layout);
        dlg.show();

        return dlg;
    }


    public interface OnPickerSelectListener {
        void onSelectItem(int position);
        void onCancel();
    }
}
