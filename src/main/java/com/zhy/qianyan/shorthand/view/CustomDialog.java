/*
 * Builds and shows a confirm-style dialog whose card is sized from the screen width, with an
 * optional cancel button, check-box tip, close or rule icon and a yellow colour variant. Every
 * static showDialog overload fills in defaults and funnels into the twelve-argument overload. That
 * overload turns the caller's listener into click handlers, copies each option into a Builder and
 * calls create(). create() inflates the layout, sizes the background and then wires each view from
 * the Builder's fields, so all setters must run before create(). A DialogListener gets plain
 * confirm/cancel callbacks, while a DialogListener2 also gets the tip check box state on confirm.
 */
package com.zhy.qianyan.shorthand.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.utils.DensityUtils;
import com.zhy.qianyan.shorthand.utils.QYBitmapUtil;
import com.zhy.qianyan.shorthand.utils.ScreenUtils;
import com.zhy.qianyan.shorthand.utils.StringUtils;

//自定义弹窗
public class CustomDialog extends Dialog {
    public CustomDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * create() builds its dialog through this constructor, passing R.style.custom_dialog.
     */
    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    /**
     * A true noButton hides the whole button row.
     */
    public static CustomDialog showDialog(Context context, int message, boolean noButton, CustomDialog.DialogListener dialogListener) {
        // message is a string resource id; it is resolved and wrapped in a SpannableString so
        // every overload ends up on the same SpannableString path.
        return showDialog(context, new SpannableString(context.getString(message)), "", "", dialogListener,null, noButton,"");
    }
    public static CustomDialog showDialog(Context context, int message, CustomDialog.DialogListener dialogListener) {
        return showDialog(context, new SpannableString(context.getString(message)), "", "", dialogListener,null, false,"");
    }
    public static CustomDialog showDialog(Context context, SpannableString message, CustomDialog.DialogListener dialogListener) {
        return showDialog(context, message, "", "", dialogListener,null, false,"");
    }
    /**
     * This is the only overload that passes a DialogListener2 and a tip. The labels are left empty
     * so they fall back to confirm/cancel, and a non-empty tip makes the check box visible so its
     * state reaches onPositiveListener.
     */
    public static CustomDialog showDialog(Context context, SpannableString message, CustomDialog.DialogListener2 dialogListener, String tip) {
        return showDialog(context, message, "", "", null,dialogListener, false,tip);
    }
    public static CustomDialog showDialog(Context context, int message, int positiveLabel, int negativeLabel, CustomDialog.DialogListener dialogListener) {
        return showDialog(context, new SpannableString(context.getString(message)), context.getString(positiveLabel), context.getString(negativeLabel), dialogListener,null, false,"");
    }
    public static CustomDialog showDialog(Context context, int message, int positiveLabel, int negativeLabel,boolean canceledOnTouchOutside, CustomDialog.DialogListener dialogListener) {
        // Passing canceledOnTouchOutside as false both stops taps on rlDialog from dismissing and
        // hides the close icon in create().
        return showDialog(context, new SpannableString(context.getString(message)), context.getString(positiveLabel), context.getString(negativeLabel), dialogListener,null, false,"",false,false,canceledOnTouchOutside,"");
    }
    public static CustomDialog showDialog(Context context, SpannableString message, int positiveLabel, int negativeLabel, CustomDialog.DialogListener dialogListener) {
        return showDialog(context, message, context.getString(positiveLabel), context.getString(negativeLabel), dialogListener,null, false,"",false,false,true,"");
    }
    public static CustomDialog showDialog(Context context, SpannableString message, int positiveLabel, int negativeLabel, String rule,CustomDialog.DialogListener dialogListener) {
        return showDialog(context, message, context.getString(positiveLabel), context.getString(negativeLabel), dialogListener,null, false,"",false,false,true,rule);
    }
    public static CustomDialog showDialog(Context context, SpannableString message, int label, CustomDialog.DialogListener dialogListener, boolean yellowBg, boolean singleBtn) {
        // label becomes only the confirm text; the empty cancel text falls back to
        // R.string.cancel, so the cancel button still shows unless singleBtn is true.
        return showDialog(context, message, context.getString(label), "", dialogListener,null, false,"",yellowBg,singleBtn,true,"");
    }
    public static CustomDialog showDialog(Context context, SpannableString message, String positiveLabel, String negativeLabel, CustomDialog.DialogListener dialogListener,DialogListener2 dialogListener2, boolean noButton,String tip) {
        return showDialog(context, message, positiveLabel, negativeLabel, dialogListener,dialogListener2, noButton,tip,false,false,true,"");
    }
    public static CustomDialog showDialog(Context context, SpannableString message, boolean canceledOnTouchOutside, boolean singleBtn, CustomDialog.DialogListener dialogListener) {
        // Both labels are empty, so they become the default confirm/cancel strings.
        return showDialog(context, message, "", "", dialogListener,null, false,"",false,singleBtn,canceledOnTouchOutside,"");
    }
    public static CustomDialog showDialog(Context context, SpannableString message, String positiveLabel, String negativeLabel, CustomDialog.DialogListener dialogListener,DialogListener2 dialogListener2, boolean noButton,String tip,boolean yellowBg,boolean singleBtn,boolean canceledOnTouchOutside,String rule) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(message);
        // Empty labels fall back to the shared confirm/cancel strings, so whenever a listener is
        // given both button texts are non-empty and only singleBtn or noButton can hide a button.
        if(StringUtils.isEmpty(positiveLabel)) positiveLabel = context.getString(R.string.confirm);
        if (StringUtils.isEmpty(negativeLabel)) negativeLabel = context.getString(R.string.cancel);
        if(dialogListener != null) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel() rather than dismiss() also fires any OnCancelListener before
                    // closing, whereas the confirm path below only dismisses; either way the
                    // caller's callback runs after the dialog is closed.
                    dialog.cancel();
                    dialogListener.onNegativeListener();
                }
            });
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialogListener.onPositiveListener();
                }
            });
        }
        // create() installs the DialogListener2 handlers after the DialogInterface ones on the
        // same buttons, replacing them, so if both listeners are passed only dialogListener2
        // receives the clicks.
        if(dialogListener2 != null) {
            String finalPositiveLabel = positiveLabel;
            String finalNegativeLabel = negativeLabel;
            builder.setDialogListener(finalPositiveLabel, finalNegativeLabel,new DialogListener2() {
                @Override
                public void onNegativeListener() {
                    dialogListener2.onNegativeListener();
                }

                @Override
                public void onPositiveListener(boolean checked) {
                    dialogListener2.onPositiveListener(checked);
                }
            });
        }
        builder.setTip(tip);
        builder.setNoButton(noButton);
        builder.setYellowBg(yellowBg);
        builder.setSingleButton(singleBtn);
        builder.setRule(rule);
        builder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        final CustomDialog dialog = builder.create();
        // The dialog is always built but is shown only for an Activity that is not finishing; for
        // any other Context it is returned unshown.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        // Returning true consumes every key event, Back included, so setCancelable(true) below
        // never lets a key close the dialog. Only the buttons, the close icon or a tap on rlDialog
        // (when outside-touch cancelling is on) close it.
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        return dialog;
    }

    /**
     * Both callbacks run after the dialog has closed: negative after cancel(), positive after
     * dismiss().
     */
    public interface DialogListener {
        void onPositiveListener();
        void onNegativeListener();
    }
    /**
     * checked is read from the tip check box at the moment confirm is tapped.
     */
    public interface DialogListener2 {
        void onPositiveListener(boolean checked);
        void onNegativeListener();
    }
    /**
     * Holds options until create(). Each setter returns this for chaining, and create() reads the
     * fields once, so setter calls after create() do not change that dialog.
     */
    public static class Builder {
        private Context context;
        private SpannableString message;
        /**
         * Written both by setPositiveButton and by setDialogListener, so the last of these calls
         * wins. An empty value hides the confirm button in create().
         */
        private String positiveText;
        private String negativeText;
        private View contentView;
        private boolean noButton;
        private boolean yellowBg;
        /**
         * Defaults to true. When false, taps on rlDialog do nothing and the close icon is hidden.
         */
        private boolean canceledOnTouchOutside = true;
        private String tip;//tip用于复选框，只有设置了tip才会显示
        /**
         * A non-empty rule turns the close icon into a rule icon that opens a CustomRuleDialog
         * with this text instead of dismissing.
         */
        private String rule;
        /**
         * When true, the cancel button is hidden and the confirm button is widened to 200dp.
         */
        private boolean singleButton;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        private DialogListener2 dialogListener2;
        public Builder(Context context) {
            this.context = context;
        }
        public Builder setMessage(SpannableString message) {
            this.message = message;
            return this;
        }
        public Builder setNoButton(boolean noButton) {
            this.noButton = noButton;
            return this;
        }
        public Builder setYellowBg(boolean yellowBg) {
            this.yellowBg = yellowBg;
            return this;
        }
        public Builder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }
        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }
        public Builder setRule(String rule) {
            this.rule = rule;
            return this;
        }
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
        public Builder setPositiveButton(String positiveText,
                                         OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveButtonClickListener = listener;
            return this;
        }
        public Builder setNegativeButton(String negativeText,
                                         OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeButtonClickListener = listener;
            return this;
        }
        /**
         * Sets both texts together with the listener, so calling it after setPositiveButton or
         * setNegativeButton overwrites their texts.
         */
        public Builder setDialogListener(String positiveText, String negativeText,DialogListener2 dialogListener2) {
            this.positiveText = positiveText;
            this.negativeText = negativeText;
            this.dialogListener2 = dialogListener2;
            return this;
        }
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context,R.style.custom_dialog);
            // Inflated with a null parent; the size comes from the MATCH_PARENT params passed to
            // addContentView.
            View layout = inflater.inflate(R.layout.custom_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            RelativeLayout rlLay = layout.findViewById(R.id.rlLay);//可以调整背景长短
            // The card is 100dp narrower than the screen, and the background height follows a 1.66
            // width-to-height ratio. For example, a 1080px screen at density 3 gives w = 1080 -
            // 300 = 780 and h = (int)(780 / 1.66) = 469.
            int w = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(context,100);
            int h = (int) (w/1.66f);
            // The container gets 8dp more height than the background image, so with the numbers
            // above it is 24 + 469 = 493px high and 780px wide.
            QYBitmapUtil.setViewLay(rlLay,DensityUtils.dp2px(context,8)+h,w);
            ImageView ivBg = layout.findViewById(R.id.ivBg);
            ivBg.setImageResource(R.mipmap.pop_violet);
            QYBitmapUtil.setViewLay(ivBg,h,w);

            Button btnConfirm = layout.findViewById(R.id.btnConfirm);
            Button btnCancel = layout.findViewById(R.id.btnCancel);
            ImageView ivClose = layout.findViewById(R.id.ivClose);
            ivClose.setVisibility(View.VISIBLE);
            // The top padding scales with the card: 780 / 1.66 / 3.56 is about 131.99, which
            // truncates to 131px. It is computed in float from w, not from the truncated h.
            ivClose.setPadding(0,(int) (w/1.66f/3.56f),0,0);
            // The yellow variant replaces the violet image set just above and also restyles the
            // confirm button and the close icon.
            if(yellowBg == true) {
                ivBg.setImageResource(R.mipmap.dialog_yellow_bg);
                btnConfirm.setBackgroundResource(R.drawable.btn_yellow_choose);
                ivClose.setImageResource(R.mipmap.dialog_yellow_close_btn);
            }
            CheckBox cbTip = layout.findViewById(R.id.cbTip);
            // The check box appears only for a non-empty tip. Its checked state is still read on
            // confirm by the DialogListener2 handler even when the box stays hidden.
            if(!TextUtils.isEmpty(tip)) {
                cbTip.setText(tip);
                cbTip.setVisibility(View.VISIBLE);
                cbTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button drawable is swapped on every click so the custom checked and
                        // unchecked images follow isChecked().
                        if (cbTip.isChecked()) {
                            cbTip.setButtonDrawable(R.mipmap.choose_button);
                        } else {
                            cbTip.setButtonDrawable(R.mipmap.un_choose_button);
                        }
                    }
                });
            }
            // Hides the whole button row; the per-button wiring below still runs but cannot be
            // seen.
            if(noButton == true) {
                layout.findViewById(R.id.llButton).setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(negativeText)) {
                btnCancel.setText(negativeText);
                if (negativeButtonClickListener != null) {
                    // The click is forwarded as BUTTON_NEGATIVE with this dialog, so showDialog's
                    // handler can call cancel() on it.
                    layout.findViewById(R.id.btnCancel).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
                if (dialogListener2 != null) {
                    // setOnClickListener replaces the handler set just above, so DialogListener2
                    // takes precedence. This path dismisses itself before calling back.
                    layout.findViewById(R.id.btnCancel).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    dialogListener2.onNegativeListener();
                                }
                            });
                }
            } else {
                // With no text the cancel button is removed entirely rather than shown blank.
                layout.findViewById(R.id.btnCancel).setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(positiveText)) {
                btnConfirm.setText(positiveText);
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.btnConfirm).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
                if(dialogListener2 != null) {
                    // The tip state is read at click time and passed to the listener after
                    // dismissing.
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialogListener2.onPositiveListener(cbTip.isChecked());
                        }
                    });
                }
            } else {
                btnConfirm.setVisibility(View.GONE);
            }
            // This runs after the text checks, so cancel is hidden even when it has text. The
            // confirm button is given a fixed 200dp width.
            if(singleButton) {
                layout.findViewById(R.id.btnCancel).setVisibility(View.GONE);
                View btn = layout.findViewById(R.id.btnConfirm);
                QYBitmapUtil.setViewWidth(btn,DensityUtils.dp2px(context,200));
            }
            // A tap on rlDialog dismisses only when canceledOnTouchOutside is true; otherwise the
            // tap is swallowed and nothing happens.
            layout.findViewById(R.id.rlDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canceledOnTouchOutside) dialog.dismiss();
                }
            });
            // The rule icon replaces both the default close image and the yellow close image set
            // above.
            if (!TextUtils.isEmpty(rule)) {
                ivClose.setImageResource(R.mipmap.dialog_rule_btn);
            }
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon reads the same rule field: with no rule it closes this
                    // dialog, and with a rule it opens the rule dialog on top and leaves this one
                    // open.
                    if (TextUtils.isEmpty(rule)) {
                        dialog.dismiss();
                    } else {
                        //规则弹窗
                        CustomRuleDialog ctDialog = new CustomRuleDialog(context, rule);
                        ctDialog.show();
                    }
                }
            });

            // The empty listener makes rlLay clickable, so taps on the card are consumed there
            // rather than passed on to its parents.
            layout.findViewById(R.id.rlLay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // A null message removes the text view. A non-null but empty message leaves whatever
            // text the layout already holds.
            if (message == null) {
                layout.findViewById(R.id.tvMessage).setVisibility(View.GONE);
            } else if (!StringUtils.isEmpty(message.toString())) {
                ((TextView) layout.findViewById(R.id.tvMessage)).setText(message);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Without outside-tap cancelling the close icon, including its rule form, is hidden
            // too.
            if(!canceledOnTouchOutside) {
                ivClose.setVisibility(View.GONE);
            }
            dialog.setCancelable(true);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
