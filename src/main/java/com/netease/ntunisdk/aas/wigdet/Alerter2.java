/*
 * Shows a one-button notice dialog with tagged rich text and tracks its clicks. show builds the
 * Alerter2 and, when the activity is alive and both content and a button label exist, opens a
 * PluginAlertDialog. It renders the content through NtSdkTagParser with span taps forwarded to the
 * caller's span listener, and wires the buttons; otherwise it calls onConfirm at once with a null
 * view. The returned object carries the event names that button listeners read at click time and
 * the open dialog, which DismissListener clears.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.R;
import zenvario.DeviceUtils;
import zenvario.SkinInfoHolder;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

public final class Alerter2 {

    /**
     * Page name for click logs; null until useTimeoutEvent sets it, and listeners read it when
     * clicked, so setting it after show still counts.
     */
    public String eventName;
    public final Activity activity;
    public String eventButton;
    public String eventCancel;
    public final NtSdkTagParser.OnSpanClickListener spanListener;
    public final View.OnClickListener confirmListener;
    public Dialog dialog;

    public Alerter2(Activity activity,
                    String content,
                    NtSdkTagParser.OnSpanClickListener spanListener,
                    String confirmText,
                    View.OnClickListener onConfirm) {
        super();
        this.activity = activity;
        this.spanListener = spanListener;
        this.confirmListener = onConfirm;
    }

    /**
     * Meant to be chained on show's result; the page switch is logged only while a dialog is open,
     * so the fallback path logs nothing.
     */
    public final Alerter2 useTimeoutEvent() {
        this.eventName = "aas_timeout";
        this.eventButton = "confirm";
        this.eventCancel = null;
        if (this.dialog != null) {
            Tracker.getInstance().logPageSwitch(this.activity, this.eventName);
        }
        return this;
    }

    public static Alerter2 show(
            Activity activity,
            String content,
            NtSdkTagParser.OnSpanClickListener spanListener,
            View.OnClickListener onConfirm) {

        SkinCheckInfo skinCheckInfo = SkinInfoHolder.skinCheckInfo;
        String confirmText = PluginManagerProxy.getInstance("Anti-Addiction").getString(activity, R.string.noah_game__aas_i_know);
        // With no cancel label, the cancel button and the divider are always hidden below.
        String cancelText = null;
        Alerter2 alerter= new Alerter2(activity, content, spanListener, confirmText, onConfirm);
        // Since cancelText is null, the label test reduces to a non-empty confirmText.
        if (!DeviceUtils.isActivityDead(activity) && !TextUtils.isEmpty(content) && (!TextUtils.isEmpty(confirmText) || !TextUtils.isEmpty(cancelText))) {
            PluginAlertDialog dialog = new PluginAlertDialog(activity, R.style.NoahGameAAS_Dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            // requestFeature must come before setContentView or it throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.noah_game__aas_dialog);
            dialog.show();
            // Assigned before the dismiss listener is attached; that listener sets it back to
            // null.
            alerter.dialog = dialog;
            dialog.setOnDismissListener(new DismissListener(alerter));
            dialog.setCancelable(false);

            TextView textView = dialog.findViewById(R.id.noah_game__aas_alert_message);
            textView.setMovementMethod(new ScrollingMovementMethod());
            NtSdkTagParser.RichTextView richTV = new NtSdkTagParser.RichTextView(textView,
                    new ForwardingSpanClickListener(alerter));
            String replaceColor = NtSdkColorReplaceFactory.replace2H22(activity);
            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(content), replaceColor, richTV);
            Button confirmButton = dialog.findViewById(R.id.noah_game__aas_confirm);
            Button cancelButton = dialog.findViewById(R.id.noah_game__aas_cancel);
            View divider = dialog.findViewById(R.id.noah_game__aas_btn_divider);
            // setBackgroundTintMode exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                confirmButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                cancelButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            }

            if (TextUtils.isEmpty(confirmText)) {
                confirmButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                confirmButton.setText(confirmText);
                confirmButton.setOnClickListener(new AlertConfirmListener(alerter, dialog));
            }

            if (TextUtils.isEmpty(cancelText)) {
                cancelButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                cancelButton.setText(cancelText);
                cancelButton.setOnClickListener(new AlertCancelListener(alerter, dialog));
            }
        } else {
            // Acts as if confirm was pressed; onConfirm must be non-null here or this throws
            // NullPointerException.
            onConfirm.onClick(null);
        }

        return alerter;
    }
}
