/*
 * Shows a non-cancellable login-rule dialog with tagged message text, an optional rule header, a
 * minutes-left countdown and one confirm button. show builds the instance and displays an
 * AlertDialog, then inflates and sizes the content. It starts a Timer running CountdownTask, which
 * lowers remainingSeconds and refreshes the text, and wires confirm to LoginRuleConfirmListener.
 * That listener stops the timer and reports the confirmed flag to DialogCallback; span taps in the
 * header can set that flag or call the confirm and cancel listeners held here.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.R;
import zenvario.DeviceUtils;
import zenvario.SkinInfoHolder;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

import java.util.Timer;

public final class ZenvaRioDialog {

    public final Activity activity;
    
    /**
     * Runs CountdownTask; cancelled and set to null when getCountdownText sees zero or less, or
     * when confirm is clicked.
     */
    public Timer timer;
    public AlertDialog dialog;
    public Button confirmButton;
    /**
     * Lowered by CountdownTask on the timer thread and read by getCountdownText on the UI thread.
     */
    public long remainingSeconds;
    public final View.OnClickListener confirmListener;
    public final View.OnClickListener cancelListener;


    public final DialogCallback callback;
    /**
     * Set by DialogSpanClickListener on a URS real-name tap and handed to DialogCallback when
     * confirm closes the dialog.
     */
    public boolean confirmed = false;

    /**
     * Minutes are floored, so 125 s shows 2 and 119 s shows 1; at zero or below the timer is
     * stopped and 0 minutes is shown.
     */
    public final String getCountdownText() {
        long minutes = remainingSeconds / 60L;
        if (remainingSeconds <= 0L) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            minutes = 0L;
        } else if (remainingSeconds  < 60L) {
            // Less than a minute left is shown as one minute
            return activity.getString(R.string.noah_game__aas_countdown_float_left_time_short, String.valueOf(1L));
        }
        SkinCheckInfo skinCheckInfo = SkinInfoHolder.skinCheckInfo;
        return PluginManagerProxy.getInstance("Anti-Addiction").getString(activity, R.string.noah_game__aas_countdown_float_left_time, String.valueOf(minutes));
    }

    /**
     * Keeps only the activity, seconds, callback and the two listeners; show uses content,
     * realAuth and rulesHeader itself.
     */
    public ZenvaRioDialog(Activity activity, String content, long remainingSeconds, DialogCallback callback, boolean realAuth, String rulesHeader, View.OnClickListener confirm, View.OnClickListener cancel) {
        super();
        this.activity = activity;
        this.remainingSeconds = remainingSeconds;
        this.callback = callback;
        this.confirmListener = confirm;
        this.cancelListener = cancel;
    }

    /**
     * Lets the window extend into short-edge display cutouts on API 28+.
     */
    public static void applyWindowFlags(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attr);
        }
        DeviceUtils.setImmersive(window);
    }

    public interface DialogCallback {
        void onDialogClosed(boolean confirmed);
    }

    /**
     * Always returns the instance; if any step in the try block throws, it comes back without
     * content, timer or confirmButton, and nothing is wired to call the callback.
     */
    public static ZenvaRioDialog show(Activity activity, String content, long remainingSeconds, DialogCallback callback, boolean realAuth, String rulesHeader, View.OnClickListener onConfirm, View.OnClickListener onCancel) {

        ZenvaRioDialog instance = new ZenvaRioDialog(activity, content, remainingSeconds, callback, realAuth, rulesHeader, onConfirm, onCancel);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.NoahGameAAS_Dialog);
        // Together with setCanceledOnTouchOutside(false), this leaves the confirm button as the
        // closing path set up here.
        alertBuilder.setCancelable(false);
        AlertDialog alertDialog = alertBuilder.create();
        instance.dialog = alertDialog;
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();

        try {
            // The dialog is shown unfocusable, then the flag is cleared and immersive flags
            // applied.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.show();

            Tracker.getInstance().logPageSwitch(activity, "aas_login_rule");
            SkinCheckInfo skinCheckInfo = SkinInfoHolder.skinCheckInfo;
            PluginManagerProxy.getInstance("Anti-Addiction").playSound(2);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            applyWindowFlags(window);

        } catch (WindowManager.BadTokenException e) {
            AasLog.logger.logStackTrace(e);
            return instance;
        } catch (Throwable e) {
            AasLog.logger.logStackTrace(e);
            return instance;
        }

        View dialogView = activity.getLayoutInflater().inflate(R.layout.noah_game__aas_measure_dialog, null, false);
        int dialogWidth = activity.getResources().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_width);
        int dialogHeight = activity.getResources().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_height);

        // Content is attached after show() has created the window, sized from the measure-dialog
        // dimension resources.
        alertDialog.setContentView(dialogView, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));

        // Transparent background, centred window. Width is fixed and height wraps content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        // The rule header appears only for realAuth with non-empty rulesHeader text; its spans go
        // to DialogSpanClickListener.
        if (realAuth && !TextUtils.isEmpty(rulesHeader)) {

            TextView ruleHeaderView = dialogView.findViewById(R.id.noah_game__verify_fail_rule_header);
            ruleHeaderView.setVisibility(View.VISIBLE);
            NtSdkTagParser.RichTextView richRuleHeader = new NtSdkTagParser.RichTextView(ruleHeaderView,
                    new DialogSpanClickListener(instance, ruleHeaderView));
            String replaceColor = NtSdkColorReplaceFactory.replace2H22(activity);
            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(rulesHeader), replaceColor, richRuleHeader);
        }

        TextView alertMessage = dialogView.findViewById(R.id.noah_game__aas_alert_message);

        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(content),
                NtSdkColorReplaceFactory.replace2H22(activity), alertMessage);
        // The variable is reused for the remaining-time view, which CountdownTask updates.
        alertMessage = dialogView.findViewById(R.id.noah_game__aas_left_time);
        alertMessage.setText(instance.getCountdownText());

        instance.timer = new Timer();
        Timer timer = instance.timer;
        CountdownTask countdownTask = new CountdownTask(instance, alertMessage);
        // remainingSeconds 125 gives 125 % 60 = 5, so the first tick fires after 6 s, when 119 s
        // remain and the shown minutes drop from 2 to 1; later ticks come every 10 s.
        long delay = (instance.remainingSeconds % 60L + 1L) * 1000L;
        long period = 10000L;
        timer.schedule(countdownTask, delay, period);

        Button confirmButton = dialogView.findViewById(R.id.noah_game__aas_confirm);
        instance.confirmButton = confirmButton;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes any background tint; the method exists from API 21.
            instance.confirmButton.setBackgroundTintList(null);
        }

        instance.confirmButton.setOnClickListener(new LoginRuleConfirmListener(instance, alertDialog));
        return instance;
    }
}
