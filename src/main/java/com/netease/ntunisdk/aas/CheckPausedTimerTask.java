/*
 * A timer task that calls onResume on its AntiBlockQueue only when the queue's paused flag is
 * false at the time it runs.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.TimerTask;

public final class CheckPausedTimerTask extends TimerTask {

	public final AntiBlockQueue queue;

	public CheckPausedTimerTask(AntiBlockQueue queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		AasLog.logger.d("mCheckPausedTimer 2");
		if (!queue.paused) {
			AasLog.logger.d("mCheckPausedTimer onResume");
			queue.onResume();
		}

	}

}
