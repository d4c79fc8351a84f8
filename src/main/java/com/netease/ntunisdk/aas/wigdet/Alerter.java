/*
 * Builds and shows a modal anti-addiction message dialog with an optional title, tag-parsed rich
 * text and up to two buttons. When the dialog cannot be shown, it invokes a button callback
 * directly instead. showAlertDialog does the work, and the static showDialog and showSimpleDialog
 * helpers create an Alerter and call it. The instance keeps the created dialog in a field, so
 * setDialogTrackInfo logs a page switch only after a dialog exists, and the listener classes
 * receive this Alerter. Static helpers also switch a window between cutout-aware immersive mode
 * and visible system bars.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import zenvario.DeviceUtils;
import zenvario.SkinInfoHolder;
import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

public class Alerter {

    public final Context context;
    public final String title;
    /**
     * The tracking names stay null until setDialogTrackInfo assigns them.
     */
    public String trackPageName;
    public String trackConfirmEvent;
    public String trackCancelEvent;
    /**
     * Defaults to true and is changed through setAutoDismissOnClick, which returns this for
     * chaining.
     */
    public boolean autoDismissOnClick = true;

    /**
     * Null until showAlertDialog creates a dialog. It is assigned before show(), so it stays set
     * even if a later step throws.
     */
    public Dialog dialog;

    public Alerter(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * 显示对话框
     *
     * @param placeholder  弹出层组件的配置信息
     * @param text         主体文案
     * @param spanListener          普通html标签（非特殊标签）点击事件回调（非必须）
     * @param btn1text     确定按钮文案
     * @param btn1listener 确定按钮回调事件
     * @param btn2text     取消按钮文案
     * @param btn2listener 取消按钮回调事件
     * @return dialog
     */
    public final Dialog showAlertDialog(Placeholder placeholder, String text,
                                   NtSdkTagParser.OnSpanClickListener spanListener,
                                   final String btn1text, final DialogInterface.OnClickListener btn1listener,
                                   String btn2text, final DialogInterface.OnClickListener btn2listener) {
        // Nothing can be shown for empty text, a null context or a dead activity, so the outcome
        // is reported at once with a null DialogInterface. The negative callback wins if present,
        // otherwise the positive one is used, and the method returns null. Example: btn2listener
        // null and btn1listener set gives btn1listener.onClick(null, BUTTON_POSITIVE).
        if (TextUtils.isEmpty(text) ||
                context == null ||
                ((context instanceof Activity) && DeviceUtils.isActivityDead((Activity) context))) {
            if (btn2listener != null) {
                btn2listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (btn1listener != null) {
                btn1listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return null;
        } else {
            try {
                final PluginAlertDialog dialog = new PluginAlertDialog(context);
                // The no-title feature has to be requested before any content is set. The layout's
                // own title view is used instead.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                this.dialog = dialog;
                dialog.setOnDismissListener(new AlerterDismissListener(this));
                // show() runs before setContentView below. requestDialogLayout then posts a
                // relayout, but only on HarmonyOS.
                dialog.show();
                requestDialogLayout(dialog);

                SkinCheckInfo skinCheckInfo = SkinInfoHolder.skinCheckInfo;
                PluginManagerProxy.getInstance("Anti-Addiction").playSound(2);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.setCancelable(false); //屏蔽后退键

                dialog.setContentView(R.layout.noah_game__aas_dialog);
                TextView titleTextView = dialog.findViewById(R.id.noah_game__aas_alert_title);
                // A null or empty title hides the title view entirely rather than leaving a blank
                // line.
                if (TextUtils.isEmpty(title)) {
                    titleTextView.setVisibility(View.GONE);
                } else {
                    titleTextView.setText(title);
                    titleTextView.setVisibility(View.VISIBLE);
                }
                TextView textView = dialog.findViewById(R.id.noah_game__aas_alert_message);
                // Scrolling movement lets a long message scroll inside the text view.
                textView.setMovementMethod(new ScrollingMovementMethod());

                // The message is parsed for SDK tags and rendered with the color mapping from
                // NtSdkColorReplaceFactory. spanListener may be null, as showSimpleDialog passes.
                NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(textView, spanListener);
                NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(text),
                        NtSdkColorReplaceFactory.replace2H22(context), richTextView);

                Button confirmButton = dialog.findViewById(R.id.noah_game__aas_confirm);
                Button cancelButton = dialog.findViewById(R.id.noah_game__aas_cancel);

                // setBackgroundTintMode exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    confirmButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                    cancelButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                }

                // A null button text hides that button and the shared divider. An empty string
                // still shows the button, with no label.
                if (btn1text != null) {
                    confirmButton.setText(btn1text);
                    confirmButton.setOnClickListener(new AlerterPositiveListener(this, btn1listener, dialog));
                } else {
                    confirmButton.setVisibility(View.GONE);
                    dialog.findViewById(R.id.noah_game__aas_btn_divider).setVisibility(View.GONE);
                }
                if (btn2text != null) {
                    cancelButton.setText(btn2text);
                    cancelButton.setOnClickListener(new AlerterNegativeListener(this, btn2listener, dialog));
                } else {
                    cancelButton.setVisibility(View.GONE);
                    dialog.findViewById(R.id.noah_game__aas_btn_divider).setVisibility(View.GONE);
                }
                View btnDivider = dialog.findViewById(R.id.noah_game__aas_btn_divider);
                // The divider stays visible only when both button texts are non-null.
                if (btn1text == null || btn2text == null) {
                    btnDivider.setVisibility(View.GONE);
                }

                return dialog;
            } catch (WindowManager.BadTokenException e) {
                AasLog.logger.logStackTrace(e);
                if (btn2listener != null) {
                    btn2listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                } else if (btn1listener != null) {
                    btn1listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
                return null;
            } catch (IllegalArgumentException e) {
                AasLog.logger.logStackTrace(e);
                if (btn2listener != null) {
                    btn2listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                } else if (btn1listener != null) {
                    btn1listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
                return null;
            } catch (Exception e) {
                AasLog.logger.logStackTrace(e);
                if (btn2listener != null) {
                    btn2listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                } else if (btn1listener != null) {
                    btn1listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
                return null;
            }
        }
    }

    public Alerter setAutoDismissOnClick(boolean autoDismissOnClick) {
        this.autoDismissOnClick = autoDismissOnClick;
        return this;
    }

    /**
     * Stores the tracking names. The page switch is logged right away only if a dialog has already
     * been created, so a call made before showAlertDialog just records the names.
     */
    public Alerter setDialogTrackInfo(String pageName, String confirmEvent, String cancelEvent) {
        this.trackPageName = pageName;
        this.trackConfirmEvent = confirmEvent;
        this.trackCancelEvent = cancelEvent;

        if (dialog != null) {
            Tracker.getInstance().logPageSwitch(context, trackPageName);
        }
        return this;
    }

    public Dialog obtainDialog() {
        return dialog;
    }

    /**
     * Only HarmonyOS gets the deferred relayout; on other systems this method only logs.
     */
    public final void requestDialogLayout(Dialog dialog) {
        if (DeviceUtils.isHarmonyOS()) {
            AasLog.logger.d("Alerter: requestLayout is called");
            postRequestLayout(dialog);
        } else {
            AasLog.logger.d("Alerter: requestLayout is not called");
        }
    }

    /**
     * The relayout is posted to the decor view's message queue, so it runs after the current UI
     * work. The window is read again inside the runnable and skipped if it is null by then.
     */
    public final void postRequestLayout(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.getDecorView().post(() -> {
            Window w = dialog.getWindow();
            if (w == null) {
                return;
            }
            w.getDecorView().requestLayout();
        });
    }

    /**
     * A null window is ignored. Full screen lets content extend into display cutouts on short
     * edges from API 28 and enables immersive mode. Turning it off restores default cutout
     * handling and shows the system bars again.
     */
    public static void setFullScreen(Window window, boolean fullScreen) {
        if (window == null) {
            return;
        }

        if (fullScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            DeviceUtils.setImmersive(window);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(lp);
            }
            showNavigationBar(window);
        }
    }

    /**
     * 显示navigationBar
     */
    public static void showNavigationBar(Window window) {
        // Clears every system UI flag, which undoes any immersive mode set earlier.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * 显示对话框
     */
    public static Alerter showDialog(Context context, String title, String text,
                                     NtSdkTagParser.OnSpanClickListener spanListener,
                                     String btn1text, DialogInterface.OnClickListener btn1listener,
                                     String btn2text, DialogInterface.OnClickListener btn2listener) {
        // Each call creates a new Alerter with a DefaultPlaceholder. The returned Alerter's
        // obtainDialog() is null when the early exit was taken, for example empty text or a null
        // context.
        Alerter alerter = new Alerter(context, title);
        alerter.showAlertDialog(new DefaultPlaceholder(), text, spanListener, btn1text, btn1listener, btn2text, btn2listener);
        return alerter;
    }

    /**
     * 显示对话框
     */
    public static Alerter showDialog(Context context, String title, String text,
                                     String btn1text, DialogInterface.OnClickListener btn1listener,
                                     String btn2text, DialogInterface.OnClickListener btn2listener) {
        // Same as the overload above, but without a span click listener, so tag clicks get no
        // callback.
        return showDialog(context, title, text, null, btn1text, btn1listener, btn2text, btn2listener);
    }

    /**
     * 显示只带1个按钮和一个提示的对话框
     */
    public static Alerter showSimpleDialog(Context context, String title, String text,
                                           String btnText,
                                           DialogInterface.OnClickListener btnListener) {
        // Passes null cancel text and listener, so only the confirm button shows. If the dialog
        // cannot be shown, btnListener is called with BUTTON_POSITIVE.
        Alerter alerter = new Alerter(context, title);
        alerter.showAlertDialog(new DefaultPlaceholder(), text, null, btnText, btnListener,
                null, null);
        return alerter;
    }
}
