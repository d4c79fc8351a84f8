package com.netease.ntunisdk.aas;

import android.view.View;

import zenvario.DeviceUtils;

/**
 * Reports a failed check with the status derived from riskLevel. CallbackWrapper clears
 * sessionInfo as it forwards.
 */
public final class CheckResultClickListener implements View.OnClickListener {

    public final CheckResultDialogTask dialogTask;

    public CheckResultClickListener(CheckResultDialogTask task) {
        this.dialogTask = task;
    }

    @Override
    public void onClick(View v) {
        dialogTask.addiction.callbackWrapper.onCheckResult(false, false,
                DeviceUtils.buildRealnameStatus(DeviceUtils.toStatusCode(dialogTask.riskLevel)));
    }
}
