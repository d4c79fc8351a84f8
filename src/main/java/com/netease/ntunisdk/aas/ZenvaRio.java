/*
 * Singleton that runs the anti-addiction flow for one game session. init wires the config, the
 * CallbackWrapper, the session controller, the shared DotTimer and the foreground monitor, and
 * then loads the plugin that supplies the UI activity. Game calls such as roleEnter, roleQuit and
 * the real-name checks go through aasController, which reports back through the SessionListener
 * methods; those schedule countdown, expiry and next-timing tasks on the TaskScheduler and post
 * dialogs to the UI thread. On background and foreground, the channel decides whether a delayed
 * role quit is scheduled or the scheduled tasks are paused and resumed. onApplicationCreate and
 * init must come first, and onGameQuit ends the instance.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import zenvario.CountDownRunnable;
import zenvario.DeviceUtils;
import zenvario.GameEventStore;
import zenvario.MethodCache;
import zenvario.RealnameNames;
import zenvario.SkinInfoHolder;
import zenvario.TaskScheduler;
import zenvario.ZenvaRioStep;
import zenvario.ChannelApi;
import zenvario.IndexUtils;

import aas.net.ApiResult;
import aas.net.EnterResult;
import aas.net.QueryResponse;

import com.netease.ntunisdk.aas.wigdet.ActivityTracker;
import com.netease.ntunisdk.aas.wigdet.Alerter;
import com.netease.ntunisdk.aas.wigdet.Alerter2;
import com.netease.ntunisdk.aas.wigdet.ZenvaRioDialog;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.aas.wigdet.ButtonClickRunnable;
import com.netease.ntunisdk.aas.wigdet.FloatWindow;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;
import com.netease.ntunisdk.aas.wigdet.ToastParams;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.logs.Logger;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ZenvaRio implements ForegroundMonitor.ForegroundListener, AasSessionController.SessionListener {

    /**
     * Created lazily by getInstance and set back to null by onGameQuit, so the next getInstance
     * after a quit builds a fresh object.
     */
    public static ZenvaRio instance;
    /**
     * Starts as the activity given to init and is replaced by the plugin's proxy activity when
     * updatePlugin finishes; dialogs, the float and the liveness checks use this field.
     */
    public Activity gameActivity;
    /**
     * The activity given to init; onActivityResume and onActivityPaused ignore any other activity.
     */
    public Activity initialActivity;
    /**
     * Built on the proxy activity in updatePlugin's callback, so it stays null until the plugin
     * finishes loading.
     */
    public FloatWindow countDownFloat;

    public ToastParams noticeDialog;
    public RealNameDialog realNameDialog;
    public JFGasSignHandler jfGasSignHandler;
    public OnAASHandleExtraDataListener extraDataListener;

    /**
     * checkRealnameStatus and updateRealnameStatus dismiss and clear it, and while it is non-null
     * dispatchLeftTimeDialog shows nothing.
     */
    public volatile Dialog realnameGuideDialog;
    /**
     * Holds the open rules dialog from showAasDetail; it is cleared when that dialog closes and by
     * exitRole, both under this object's lock.
     */
    public volatile ZenvaRioDialog aasDetailDialog;
    /**
     * Created in init; several paths call it without a null check, so init has to run before them.
     */
    public CallbackWrapper callbackWrapper;
    /**
     * Written by checkRealnameWithSn and cleared by CallbackWrapper.onCheckResult, so each check
     * result uses up the session and checkRealnameStatus fails until a new checkRealnameWithSn.
     */
    public volatile SessionInfo sessionInfo;

    public volatile boolean initialized = false;
    /**
     * Set by onAASError and cleared by roleEnter and by query result codes 0 and 2; while it is
     * set, onForeground and onBackground do nothing.
     */
    public volatile boolean hasError;
    /**
     * Set when the role was quit or the scheduler was paused in the background; onForeground uses
     * it to choose between re-entering and resuming, then clears it.
     */
    public volatile boolean quitPending;
    /**
     * Raised by notifyGameTimeout and consumed by showNoTimeLeftDialog; stopTiming clears it.
     */
    public volatile boolean timeoutFlag;

    /**
     * True until roleEnter sets it from the role's isNeedAAS, and set again by onGameQuit and by
     * query result code 1; while true, error, background and foreground handling and the timeout
     * dialogs are skipped.
     */
    public volatile boolean forbidAAS = true;
    /**
     * Checked by scheduleNextTiming before the countdown prompt is scheduled; stopTiming and
     * roleQuit set it to false.
     */
    public volatile boolean timingPaused = false;
    /**
     * Keeps showAasDetail from opening the rules dialog a second time until stopTiming or
     * CallbackWrapper.onLogout clears it.
     */
    public volatile boolean aasDetailShown = false;
    /**
     * The latest server message; the dialogs read it when they run on the UI thread, not when they
     * are posted.
     */
    public String aasMessage;

    public final AASConfig config = new AASConfig();
    public final AasSessionController aasController = new AasSessionController();
    public final AntiBlockQueue blockingQueue = new AntiBlockQueue();
    public final MethodCache methodCache = new MethodCache();
    /**
     * Runs every timed task under a short string key; init also hands it to the DotTimer.
     */
    public final TaskScheduler scheduler = new TaskScheduler();

    /**
     * The countdown float's listener; its real-name button reaches this module through it.
     */
    public static final class FloatCallback implements FloatWindow.FloatWindowListener {
        public final ZenvaRio zenvaRio;

        public FloatCallback(ZenvaRio zenvaRio) {
            this.zenvaRio = zenvaRio;
        }
    }

    /**
     * Identity captured by checkRealnameWithSn and compared by checkRealnameStatus against the uid
     * and role id it is asked about.
     */
    public static final class SessionInfo {

        public String username;
        public String sdkUid;
        public String roleId;
        public String platform;

        /**
         * sdkUid comes before username in the arguments; checkRealnameWithSn passes its channel
         * argument as platform.
         */
        public SessionInfo(String sdkUid, String username, String roleId, String platform) {
            this.sdkUid = sdkUid;
            this.username = username;
            this.roleId = roleId;
            this.platform = platform;
        }
    }

    /**
     * Registers the foreground monitor before init so it can see activity changes; the Application
     * itself is kept as the context when getApplicationContext returns null.
     */
    public static void onApplicationCreate(Application application) {
        ForegroundMonitor.register(application);

        GameEventStore.context = application.getApplicationContext();
        if (null == GameEventStore.context) {
            GameEventStore.context = application;
        }
    }

    /**
     * Creation happens under the class lock, so two first callers get the same object.
     */
    public static ZenvaRio getInstance() {
        synchronized (ZenvaRio.class) {
            if (instance == null) {
                instance = new ZenvaRio();
            }
        }
        return instance;
    }

    /**
     * Static so that CallbackWrapper.onLogout can clear the flag; returns the value it was given.
     */
    public static boolean setAasDetailShown(ZenvaRio addiction, boolean shown) {
        addiction.aasDetailShown = shown;
        return shown;
    }

    /**
     * Only the first call takes effect until onGameQuit clears initialized; later calls return at
     * once, even with a different callback or activity.
     */
    public synchronized void init(Activity activity,
                     String gameId,
                     String apiKey,
                     String loginChannel,
                     String udid,
                     String mainApi, String backupApi,
                     String username,
                     AASCallback callback) {
        if (initialized) {
            return;
        }
        initialized = true;

        Logger.init(activity);
        gameActivity = activity;
        initialActivity = activity;

        // HttpDns is set up with the backup host only when DeviceUtils.isSdkMissing() is false.
        if (!DeviceUtils.isSdkMissing()) {
            HttpDnsAgent.initHttpDns(activity, backupApi);
        }
        ActivityTracker.getInstance().registerActivity(activity);

        hasError = false;
        timeoutFlag = false;

        config.init(gameId, apiKey, loginChannel,
            udid, mainApi);
        // Both real-name prompt texts are read from the activity given to init; the plugin that
        // supplies the other texts is loaded only at the end of init.
        config.updateUnRealNameText(activity.getString(R.string.noah_game__aas_realname_verify_optional_msg),
                activity.getString(R.string.noah_game__aas_realname_verify_force_msg));

        callbackWrapper = new CallbackWrapper(this, callback);
        // Registering the wrapper lets tag-parser span clicks reach the game through the same
        // wrapper.
        NtSdkTagParser.OnSpanClickListener.registerAASCallback(callbackWrapper);

        AasLog.logger.d("channel aas: init");
        // The flag keeps ControllerInitTask from being posted twice; onGameQuit clears it together
        // with the listener.
        if (!aasController.initialized) {
            aasController.initialized = true;
            aasController.listener = this;
            aasController.executor.post(new ControllerInitTask(aasController));
        }
        aasController.updateConfig(gameId, apiKey, loginChannel);

        // The shared DotTimer is bound to this instance's scheduler and interval, and reports to
        // the controller under key "6".
        DotTimer timer = DotTimer.DotTimerHolder.INSTANCE;
        synchronized (timer) {
            timer.enabled = true;
            timer.scheduler = scheduler;
            timer.interval = AASConfig.DOT_TIME_INTERVAL;
            timer.listener = aasController;
            timer.key = "6";
        }

        ForegroundMonitor monitor = ForegroundMonitor.ForegroundMonitorHolder.INSTANCE;
        // The contains check keeps a repeated registration from delivering each foreground event
        // twice.
        if (!monitor.listeners.contains(this)) {
            monitor.listeners.add(this);
        }

        // Runs asynchronously; gameActivity, countDownFloat and noticeDialog change only when it
        // finishes.
        updatePlugin(activity);
    }

    public JFGasSignHandler getJFGasSignHandler() {
        return jfGasSignHandler;
    }

    public void setJFGasSignHandler(JFGasSignHandler jfGasSignHandler) {
        this.jfGasSignHandler = jfGasSignHandler;
    }

    public OnAASHandleExtraDataListener getOnAASHandleExtraDataListener() {
        return extraDataListener;
    }

    public void setOnAASHandleExtraDataListener(OnAASHandleExtraDataListener extraDataListener) {
        this.extraDataListener = extraDataListener;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * The dialog is not shown here; timeoutFlag lets a later showNoTimeLeftDialog call show it.
     * Nothing happens before init has created the wrapper.
     */
    public void notifyGameTimeout() {
        if (callbackWrapper != null) {
            timeoutFlag = true;
            callbackWrapper.onTimeOut();
        }
    }

    /**
     * hasError is raised even when the rest is skipped, which also stops background and foreground
     * handling until a roleEnter or a successful query clears it.
     */
    @Override
    public void onAASError(GameEvent event, AasSessionController.ErrorType type, String message) {
        AasLog.logger.d("onAASError", event, type, message);
        hasError = true;

        if (forbidAAS || DeviceUtils.isActivityDead(gameActivity)) {
            return;
        }

        // Timing stops before any dialog, so no scheduled expiry or next-timing task fires behind
        // it.
        stopTiming();

        switch (type) {
            // The game is told zero seconds remain, and the only button of the dialog logs the
            // user out.
            case USER_LOGOUT:
                if (!TextUtils.isEmpty(message)) {
                    aasMessage = message;
                }

                if (callbackWrapper != null) {
                    callbackWrapper.onAASLeftTime(true, 0);
                }

                showKnowDialog();
                break;
            // Reported the same way roleEnter reports a closed or unready module: not under AAS,
            // with Integer.MAX_VALUE as the time.
            case STOP_AAS:
                callbackWrapper.onAASLeftTime(false, Integer.MAX_VALUE);
                break;
            // The current role and event are dropped, so onTimingExpired and later checks no
            // longer see a role enter.
            case NORMAL:
                aasController.currentRole = null;
                aasController.currentEvent = null;

                if (TextUtils.isEmpty(message)) {
                    message = PluginManagerProxy.getInstance("Anti-Addiction")
                            .getString(gameActivity, R.string.noah_game__aas_internal_error);
                }
                aasMessage = message;

                if (callbackWrapper != null) {
                    callbackWrapper.onAASLeftTime(true, 0);
                }
                showQuitDialog();
                break;
            // A non-empty message replaces aasMessage before onTimingExpired picks either the game
            // callback or the dialog.
            case FORCE_REAL_NAME:
            case TIME_OUT_FOR_AAS:
                if (!TextUtils.isEmpty(message)) {
                    aasMessage = message;
                }
                onTimingExpired();
                break;
            default:
                break;
        }
    }

    /**
     * Undoes all timing: stops the DotTimer, cancels and drops every scheduled task, removes the
     * countdown float and clears the timing flags. Many paths call it before showing a dialog or
     * leaving a role.
     */
    public final void stopTiming() {
        DotTimer.DotTimerHolder.INSTANCE.stop();

        synchronized (scheduler) {
            // baseTime is reset to now while holding the scheduler lock, the same lock the pause
            // and resume paths in this file take.
            scheduler.baseTime = SystemClock.elapsedRealtime();
            TaskScheduler.TaskList tasks = scheduler.tasks;
            synchronized (tasks) {
                ArrayList<TaskScheduler.TaskRecord> items = tasks.tasks;
                if (items != null && items.size() > 0) {
                    for (TaskScheduler.TaskRecord task : tasks.tasks) {
                        Future<?> future = task.future;
                        if (future != null) {
                            future.cancel(true);
                        }
                    }
                    // Setting the list to null, not only cancelling, leaves onBackground and
                    // onForeground nothing to pause or resume.
                    tasks.tasks = null;
                }
            }
        }

        // The float is removed on the UI thread because window views must be changed from there;
        // the removal is skipped when the float's activity is gone.
        if (gameActivity != null && countDownFloat != null && config.showCountDown()) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    FloatWindow floatWindow = countDownFloat;
                    if (!DeviceUtils.isActivityDead(floatWindow.activity)) {
                        View view = floatWindow.floatView;
                        if (view != null) {
                            floatWindow.windowManager.removeView(view);
                            floatWindow.floatView = null;
                            floatWindow.leftTimeView = null;
                        }
                        // shown is cleared even when no view was attached, which stops
                        // LeftTimeTickTask from posting further updates.
                        floatWindow.shown = false;
                    }
                }
            });
        }

        timingPaused = false;
        aasDetailShown = false;
        timeoutFlag = false;
    }

	/**
	 * Resuming the init activity re-enables the method cache and runs the action it held while
	 * paused, then resumes the blocking queue.
	 */
	public void onActivityResume(Activity activity) {
        if (activity != initialActivity) {
            return;
        }

        AasLog.logger.d("enter onResume in MethodCache");
        // This is the class lock onRealName takes when it caches a request, so no request can be
        // cached between enabling and executing.
        synchronized (MethodCache.class) {
            methodCache.enabled = true;
            methodCache.execute();
        }

        blockingQueue.onResume();
    }

	/**
	 * While paused, the method cache is disabled so onRealName caches its request instead of
	 * showing it, and the check timer that onRealName starts for strict block sources is
	 * cancelled.
	 */
	public void onActivityPaused(Activity activity) {
        if (activity != initialActivity) {
            return;
        }

        AasLog.logger.d("enter onPause in MethodCache");
        synchronized (MethodCache.class) {
            methodCache.enabled = false;
        }

        AasLog.logger.d("onPause AntiBlockQueue");
        blockingQueue.paused = true;
        synchronized (blockingQueue.lock) {
            if (blockingQueue.checkTimer != null) {
                AasLog.logger.d("mCheckPausedTimer cancel");
                blockingQueue.checkTimer.cancel();
                blockingQueue.checkTimer = null;
            }
        }
    }

    /**
     * Ignored while AAS is forbidden or an error is pending. In quit mode a role quit in the
     * background is entered again; in pause mode the tasks onBackground paused are rescheduled.
     */
    @Override
    public void onForeground(Activity activity) {
        if (forbidAAS || hasError) {
            return;
        }

        AasLog.logger.d("onForeground");

        if (config.channelStub.needQuitOnBackground()) {
			if (quitPending) {
				// The delayed quit already ran, so the controller enters the same role again.
				aasController.reenterRole();
				quitPending = false;
			} else {
				synchronized (scheduler) {
					// Back before the delay ran out: tasks under key "1", the key onBackground
					// gave the delayed quit, are cancelled.
					scheduler.tasks.cancelTasks("1");
				}
			}
        } else {
			if (quitPending) {
				// The time spent in the background is not counted as play; a timer started there
				// counts from now.
				DotTimer timer = DotTimer.DotTimerHolder.INSTANCE;
				synchronized (timer) {
					synchronized (scheduler) {
						if (scheduler.isPaused() && timer.running) {
							// Moves lastTick forward by the time spent in the background: lastTick
							// 40000, pausedAt 50000 and now 80000 give 40000 + 30000 = 70000,
							// keeping the 10 s counted before the pause; a lastTick after pausedAt
							// is first lowered to pausedAt.
							timer.lastTick = Math.min(timer.lastTick, scheduler.pausedAt)
									+ SystemClock.elapsedRealtime() - scheduler.pausedAt;
						}
					}
				}
				synchronized (scheduler) {
					if (scheduler.isPaused()) {
						AasLog.logger.d("resume scheduled executor");
						scheduler.pausedAt = 0L;
						TaskScheduler.TaskList tasks = scheduler.tasks;
						ScheduledExecutorService executor = scheduler.executor;
						synchronized (tasks) {
							ArrayList<TaskScheduler.TaskRecord> items = tasks.tasks;
							if (items != null && items.size() > 0) {
								for (TaskScheduler.TaskRecord task : tasks.tasks) {
									if (task.callback != null) {
										// lastRun becomes now so a later pause measures from this
										// resume.
										task.lastRun = SystemClock.elapsedRealtime();
										// The remaining delay is the task's delay less the time it
										// ran before the pause: 30000 and 5000 give 25000 ms; zero
										// or less becomes 10 ms so an overdue task runs almost at
										// once.
										long remain = task.delay - task.elapsed;
										task.future = executor.schedule(task.callback, remain > 0L ? remain : 10L,
												TimeUnit.MILLISECONDS);
										AasLog.logger.d(String.format("resume schedule task: %d, %s", remain, task.name));
									}
								}
							}
						}
					}
				}
				quitPending = false;
			}
		}
    }

    /**
     * Full teardown. The controller executor is shut down and nulled, the foreground monitor lets
     * go of this object, and the singleton is dropped, so this object must not be reused after the
     * call.
     */
    public void onGameQuit() {
        stopTiming();
        aasController.executor.shutdown();
        aasController.executor = null;
        aasController.currentRole = null;
        aasController.currentEvent = null;
        aasController.listener = null;
        aasController.initialized = false;
        initialized = false;
        // With forbidAAS true the error, background, foreground and timeout handlers return early.
        forbidAAS = true;
        blockingQueue.reset();
        methodCache.clear();
        ForegroundMonitor.ForegroundMonitorHolder.INSTANCE.listeners.remove(this);
        instance = null;
    }

    /**
     * Ignored while AAS is forbidden or an error is pending. Quit mode schedules the role quit;
     * pause mode stops every task but keeps how long each has run so onForeground can reschedule
     * the rest.
     */
    @Override
    public void onBackground(Activity activity) {
        if (forbidAAS || hasError) {
            return;
        }

        AasLog.logger.d("onBackground, no quit");

        if (config.channelStub.needQuitOnBackground()) {
			// leave the role after 60 seconds in background
			scheduler.schedule(new Runnable() {
				@Override public void run() {
					AasLog.logger.d("onBackground, quit!");
					// quitPending is set before the quit so onForeground re-enters the role
					// instead of cancelling a task that has already run; no result is fetched for
					// this quit.
					quitPending = true;
					exitRole(GameEvent.QUIT_FOREGROUND, false);
				}
			}, AASConfig.APP_KEEP_LIVE, "1");
        } else {
			synchronized (scheduler) {
				if (!scheduler.isPaused()) {
					AasLog.logger.d("pause scheduled executor");
					// pausedAt marks when the pause began; onForeground uses it to shift the
					// DotTimer and then sets it back to 0.
					scheduler.pausedAt = SystemClock.elapsedRealtime();
					TaskScheduler.TaskList tasks = scheduler.tasks;
					synchronized (tasks) {
						ArrayList<TaskScheduler.TaskRecord> items = tasks.tasks;
						if (items != null && items.size() > 0) {
							for (TaskScheduler.TaskRecord task : tasks.tasks) {
								Future<?> future = task.future;
								if (future != null) {
									// Cancelling with interruption also stops a task already
									// running; the record stays in the list with its callback so
									// it can be rescheduled.
									future.cancel(true);
									task.future = null;
									// lastRun 0 means the task never started, so its elapsed
									// time stays unchanged.
									if (task.lastRun > 0L) {
										// Accumulates time already run. For example, lastRun
										// 10000, paused at 14000 with 1000 elapsed before gives
										// 5000.
										task.elapsed = SystemClock.elapsedRealtime() - task.lastRun + task.elapsed;
									}
									AasLog.logger.d(String.format("pause schedule task: %d, %s", task.elapsed, task.name));
								}
							}
						}
					}
				}
			}
			// Set even when the scheduler was already paused, so the next foreground goes through
			// the resume branch.
			quitPending = true;
		}
    }

    /**
     * Stores the session for checkRealnameStatus, then sends a CHECK_ENTER request. Success
     * reports the status derived from riskLevel; failure goes to showNoTimeLeftDialogInner2, which
     * shows a dialog or reports the failure directly.
     */
    public void checkRealnameWithSn(String loginSn, int aid, String sdkUid, String roleId, int hostId, String channel, final String username) {
        AasLog.logger.d("checkRealnameWithSn: " + loginSn + ", aid:" + aid + ", sdkUid:" + sdkUid + ", roleId:" + roleId
                + ", hostId:" + hostId);

        updateAasClientLoginSn(loginSn);
        sessionInfo = new SessionInfo(sdkUid, username, roleId, channel);

        final GameRole role = GameRole.createAASGameRole(loginSn, aid, sdkUid, roleId, hostId, channel, username);
        OnRealCheckCallback checkCallback = new OnRealCheckCallback() {
            @Override
            public void onFinish(boolean isError, int result, int riskLevel, String message) {
                if (!isError) {
                    if (callbackWrapper != null) {
                        callbackWrapper.onCheckResult(true, false, DeviceUtils.buildRealnameStatus(DeviceUtils.toStatusCode(riskLevel)));
                    }
                    return;
                }

                // A 400 with no message gets the network error text, read only while the activity
                // is alive because the plugin string needs it.
                if (result == 400 && TextUtils.isEmpty(message)
                        && !DeviceUtils.isActivityDead(gameActivity)) {
                    message = PluginManagerProxy.getInstance("Anti-Addiction")
                            .getString(gameActivity, R.string.noah_game__aas_network_error);
                }
                showNoTimeLeftDialogInner2(riskLevel, message);
            }
        };
        AasLog.logger.detail("check >>> call", role);
        GameEvent event = new GameEvent(ZenvaRioStep.CHECK_ENTER, role);
        aasController.executor.request(event, new RealCheckCallback(checkCallback));
    }

    /**
     * Answers only for the session stored by checkRealnameWithSn with the same uid and role id;
     * otherwise the game gets a failed result with null info. Any open guide dialog is dismissed
     * first.
     */
    public void checkRealnameStatus(String sdkUid, String roleId, final String username) {
        if (TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(roleId)) {
            callbackWrapper.onCheckResult(false, false, null);
            return;
        }

        synchronized (this) {
            if (realnameGuideDialog != null) {
                realnameGuideDialog.dismiss();
                realnameGuideDialog = null;
            }
        }

        if (TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(roleId)
                || null == sessionInfo || !TextUtils.equals(sessionInfo.sdkUid, sdkUid)
                    || !TextUtils.equals(sessionInfo.roleId, roleId)) {
            callbackWrapper.onCheckResult(false, false, null);
            return;
        }

        // A non-empty username replaces the stored one and is sent with the query.
        if (!TextUtils.isEmpty(username)) {
            sessionInfo.username = username;
        }

        String udid = config.getUdid();
        String loginChannel = config.getLoginChannel();
        String sessionUsername = sessionInfo.username;
        String platform = sessionInfo.platform;
        AntiExecutor.TaskCallback queryCallback = new AntiExecutor.TaskCallback() {
                    @Override
                    public void onSuccess(GameEvent event, ApiResult result) {
                        QueryResponse response = (QueryResponse) result;
                        // ageRange picks the result: 4 reports success with status "2", 1 to 3
                        // report a needed jump with "1", -1 reports "3" and needs login unless the
                        // result code is 3, and any other value reports "0".
                        boolean realnameFlag = (4 == response.ageRange);
                        boolean antiFlag = (1 == response.ageRange
                                || 2 == response.ageRange
                                || 3 == response.ageRange);
                        boolean outsideFlag = (-1 == response.ageRange);
                        if (realnameFlag) {
                            callbackWrapper.onCheckResult(true, false, DeviceUtils.buildRealnameStatus("2"));
                        } else if (antiFlag) {
                            callbackWrapper.onCheckResult(false, true, DeviceUtils.buildRealnameStatus("1"));
                        } else if (outsideFlag) {
                            boolean needLogin = 3 != response.getResultCode();
                            callbackWrapper.onCheckResult(false, needLogin, DeviceUtils.buildRealnameStatus("3"));
                        } else {
                            callbackWrapper.onCheckResult(false, false, DeviceUtils.buildRealnameStatus("0"));
                        }
                    }

                    @Override
                    public boolean onFailure(GameEvent event, int errorCode, String message, int riskLevel) {
                        // A failed query reports the status derived from riskLevel, as the
                        // check-enter path does.
                        callbackWrapper.onCheckResult(false, false,
                                DeviceUtils.buildRealnameStatus(DeviceUtils.toStatusCode(riskLevel)));
                        return false;
                    }
                };
        AasLog.logger.d("checkRealnameStatus >>> call", udid, sdkUid, loginChannel);
        aasController.executor.request(new GameEvent(ZenvaRioStep.CHECK_QUERY, udid, sdkUid, loginChannel,
                aasController.loginSN, platform, sessionUsername), queryCallback);
    }

    public void setAASStatus(int status) {
        config.setStatus(status);
    }

    public void setAutoTimeoutAlert(boolean flag) {
        config.autoTimeoutAlert = flag;
    }

    public void setLoginChannel(String loginChannel) {
        AasLog.logger.d(String.format("setLoginChannel: %s", loginChannel));
        config.setLoginChannel(loginChannel);
    }

    public void setLoginChannelApi(ChannelApi channelApi) {
        config.setLoginChannelApi(channelApi);
    }

    /**
     * riskLevel 0 or 1 opens the rules dialog, 4 opens it with the check flag, and other levels
     * open none. aasMessage is replaced even by an empty message.
     */
    @Override
    public void onEnterSuccess(final GameEvent enterEvent, final EnterResult result) {
        AasLog.logger.d(String.format(Locale.CHINA, "aas enter success, onlineTimeLeft: %d seconds", result.onlineTimeLeft));

        if (0 == result.riskLevel || 1 == result.riskLevel) {
            showAasDetail(result.onlineTimeLeft, false);
        } else if (4 == result.riskLevel) {
            showAasDetail(result.onlineTimeLeft, true);
        }

        aasMessage = result.msg;

        // No time left: the role is quit, the float shows the zero state and expiry handling runs.
        // exitRole stops timing first and both it and showLeftTimingFloat post to the same
        // activity, so the old float is removed before a new one is shown.
        if (result.onlineTimeLeft <= 0) {
            // queryAASLeftTime reports 0 for this role rather than reading the previous role's timer.
            aasController.currentRole.leftTime = 0;
            exitRole(GameEvent.QUIT_NO_TIME_LEFT, false);
            showLeftTimingFloat(result);
            onTimingExpired();
        } else {
            if (callbackWrapper != null) {
                callbackWrapper.onAASLeftTime(true, result.onlineTimeLeft);
            }

            // The DotTimer starts here with the full allowance; onTimingSuccess does not start it.
            DotTimer.DotTimerHolder.INSTANCE.start(result.onlineTimeLeft);

            scheduleNextTiming(enterEvent, result);
        }
    }

    @Override
    public void onQuerySuccess(GameEvent event, ApiResult result) {
        QueryResponse response = (QueryResponse) result;
        // Codes 0 and 2 clear the error and enter the role again; 1 forbids AAS and stops timing;
        // 3 logs out through the wrapper, which also resets an idle, limited DotTimer; other codes
        // are ignored.
        switch (response.getResultCode()) {
            case 0:
            case 2:
                hasError = false;
                aasController.reenterRole();
                break;
            case 1:
                forbidAAS = true;
                stopTiming();
                callbackWrapper.onAASLeftTime(false, Integer.MAX_VALUE);
                break;
            case 3:
                callbackWrapper.onLogout();
                break;
            default:
                break;
        }
    }

    /**
     * Same branching as onEnterSuccess for a timing reply, but without the rules dialog or a
     * DotTimer start, and an empty message keeps the previous aasMessage.
     */
    @Override
    public void onTimingSuccess(GameEvent event, EnterResult result) {
        AasLog.logger.d(String.format(Locale.CHINA, "aas timing success, onlineTimeLeft: %d seconds", result.onlineTimeLeft));

        if (!TextUtils.isEmpty(result.msg)) {
            aasMessage = result.msg;
        }

        if (result.onlineTimeLeft <= 0) {
            exitRole(GameEvent.QUIT_NO_TIME_LEFT, false);
            showLeftTimingFloat(result);
            onTimingExpired();
        } else {
            if (callbackWrapper != null) {
                callbackWrapper.onAASLeftTime(true, result.onlineTimeLeft);
            }

            scheduleNextTiming(event, result);
        }
    }

	/**
	 * Schedules up to three tasks from one reply: the countdown prompt under "5", the expiry under
	 * "4" after onlineTimeLeft, and the next timing request under "2" after getNextTimingDelay().
	 * Delays are in the reply's units, which the log reports as seconds.
	 */
	public final void scheduleNextTiming(final GameEvent event, final EnterResult result) {
		AasLog.logger.detail("scheduleNextTiming: " + result.getNextTimingDelay(), event);

		// Only the prompt depends on these checks; the float, the expiry and the next timing are
		// scheduled in any case.
		if (!forbidAAS && !timingPaused && !DeviceUtils.isActivityDead(gameActivity)) {
			long onlineTimeLeft = result.onlineTimeLeft;
			long delay = 0L;
			if (onlineTimeLeft > 0L) {
				// the countdown prompt covers at most the last 899 seconds
				long left = 899L;
				// Example: 3600 left gives delay 2701 and 899 to count down; 600 gives delay 2 and
				// 598; 2 gives delay 0 and 2.
				if (onlineTimeLeft < 900L) {
					if (onlineTimeLeft > 2L) {
						delay = 2L;
					}
					left = onlineTimeLeft - delay;
				} else {
					delay = onlineTimeLeft - 899L;
				}

				scheduler.schedule(new CountDownRunnable(this, left, result.msgTip), delay, "5");
			}
		}

		// Called on each reply; showLeftTimingFloat itself skips the float when the countdown is
		// off, the channel is third-party or the role is verified.
		showLeftTimingFloat(result);

		// time is used up
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				DotTimer timer = DotTimer.DotTimerHolder.INSTANCE;
				// Expiry stops the DotTimer and records the whole allowance as used, in
				// milliseconds (300 s becomes 300000), sets the limit to 0, then quits the role
				// and runs expiry handling.
				timer.stop();
				long onlineTimeLeft = result.onlineTimeLeft;
				synchronized (timer) {
					if (timer.enabled && !timer.isUnlimited()) {
						timer.accumulated = onlineTimeLeft * 1000L;
					}
				}
				timer.setLimit(0L);

				exitRole(GameEvent.QUIT_NO_TIME_LEFT, false);

				onTimingExpired();
			}
		}, result.onlineTimeLeft, "4");

		// next timing request
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                AasLog.logger.d("scheduleNextTiming reach", event);

                DotTimer timer = DotTimer.DotTimerHolder.INSTANCE;
                // The timer is stopped and credited with the interval since the last reply, 60 s
                // becoming 60000 ms, before the next timing request.
                timer.stop();
                long nextDelay = result.getNextTimingDelay();
                synchronized (timer) {
                    if (timer.enabled && !timer.isUnlimited()) {
                        timer.accumulated = nextDelay * 1000L;
                    }
                }

                AasLog.logger.d("timing >>> call");
                GameEvent currentEvent = aasController.currentEvent;
                // The request is sent only while the controller's current event still carries a
                // role-enter SN, so nothing is sent once the role is gone.
                if (currentEvent != null && !TextUtils.isEmpty(currentEvent.roleEnterSN)) {
                    new TimingTask(aasController).run();
                }
            }
        }, result.getNextTimingDelay(), "2");
	}

    /**
     * A server data reset reaches the game as onError with code 1.
     */
    @Override
    public void onResetData(String message) {
        if (callbackWrapper != null) {
            callbackWrapper.onError(1, message);
        }
    }

    /**
     * Returns JSON with leftTime in seconds and isRealname, or null when AAS is closed or not
     * ready, there is no current role, or the DotTimer is disabled or unlimited.
     */
    public String queryAASLeftTime() {
        if (config.isAASClose() || !config.isAASReady()) {
            return null;
        }

        HashMap<String, Object> map = null;
        synchronized (aasController) {
            GameRole role = aasController.currentRole;
            if (role != null) {
                int roleLeftTime = role.leftTime;
                long leftTime;
                // leftTime 0 reports zero seconds without reading the timer.
                if (roleLeftTime == 0) {
                    leftTime = roleLeftTime;
                } else {
                    DotTimer timer = DotTimer.DotTimerHolder.INSTANCE;
                    synchronized (timer) {
                        if (timer.enabled && !timer.isUnlimited()) {
                            // The limit is in milliseconds and the elapsed time in seconds: limit
                            // 3600000 with 600 s elapsed gives 3000; a negative result becomes 0.
                            leftTime = timer.limit / 1000L - timer.getElapsedSeconds();
                            if (leftTime < 0L) {
                                leftTime = 0L;
                            }
                        } else {
                            // -1 marks a missing usable timer, and the check below then returns
                            // null.
                            leftTime = -1L;
                        }
                    }
                }
                if (leftTime >= 0L) {
                    map = new HashMap<>();
                    map.put("leftTime", leftTime);
                    map.put("isRealname", aasController.currentRole.isRealname());
                }
            }
        }
        if (map == null) {
            return null;
        }
        return new JSONObject(map).toString();
    }

    /**
     * Ignored without a login SN or uid. The SN is recorded before the closed check so later
     * requests carry it; a closed or unready module is reported as not under AAS.
     */
    public void roleEnter(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId, String channel, String username) {
        AasLog.logger.d(String.format(Locale.CHINA,
                "Enter roleEnter: clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d, username:%s",
                clientLoginSn, aid, sdkUid, roleId, hostId, username));

        if (TextUtils.isEmpty(clientLoginSn) || TextUtils.isEmpty(sdkUid)) {
            AasLog.logger.d("invalid param, roleEnter ignore");
            return;
        }

        // Clears a previous error so background and foreground handling resume for this role.
        hasError = false;

        final GameRole role = GameRole.createAASGameRole(clientLoginSn, aid, sdkUid, roleId, hostId, channel, username);
        updateAasClientLoginSn(clientLoginSn);

        if (config.isAASClose() || !config.isAASReady()) {
            AasLog.logger.d(String.format("roleEnter ignore: %b, %b", config.isAASClose(), config.isAASReady()));
            callbackWrapper.onAASLeftTime(false, Integer.MAX_VALUE);
            return;
        }

        // if the role enter is blocked by realname dialog, return directly
        // the check request will be handled later by updateRealnameStatus
        if (blockingQueue.tryBlock(1, role)) {
            return;
        }

        // forbidAAS follows the role, so a role that needs no AAS turns off error, background and
        // timeout handling.
        forbidAAS = !role.isNeedAAS;

        try {
            // Exceptions from enterRole are logged so the game's call returns normally.
            aasController.enterRole(role);
        } catch (Exception e) {
            AasLog.logger.logStackTrace(e);
        }
    }

    /**
     * Runs only when AAS is open and ready; clears held requests and cached actions, then quits
     * the role asking for the result, which the internal quits do not.
     */
    public void roleQuit(int reason) {
        AasLog.logger.d("Enter roleQuit: reason=" + reason);

        if(config.isAASClose()) {
            AasLog.logger.d("aas is closed");
            return;
        }

        if(!config.isAASReady()) {
            AasLog.logger.d("aas is not ready");
            return;
        }

        blockingQueue.reset();
        methodCache.clear();

        exitRole(reason, true);
        timingPaused = false;
    }

    /**
     * quitRole failures are logged so the local cleanup still runs: timing stops and an open rules
     * dialog is closed through a ButtonClickRunnable on its own activity, with the reference
     * dropped even when that activity is gone.
     */
    public final void exitRole(int reason, boolean fetchResult) {
        try {
            aasController.quitRole(reason, fetchResult);
        } catch (Exception e) {
            AasLog.logger.logStackTrace(e);
        }

        stopTiming();
        synchronized (this) {
            if (aasDetailDialog != null) {
                ZenvaRioDialog detailDialog = aasDetailDialog;
                if (detailDialog.dialog != null && !DeviceUtils.isActivityDead(detailDialog.activity)) {
                    detailDialog.activity.runOnUiThread(new ButtonClickRunnable(detailDialog));
                }
                aasDetailDialog = null;
            }
        }
    }

    /**
     * When the current event is not a role enter and automatic alerts are off, the game only gets
     * onTimeOut and may call showNoTimeLeftDialog later; otherwise the dialog is shown now.
     */
    public final void onTimingExpired() {
        GameEvent currentEvent = aasController.currentEvent;
        boolean isRoleEnter = currentEvent != null && currentEvent.type == ZenvaRioStep.ENTER;
        if (!isRoleEnter && !config.autoTimeoutAlert) {
            notifyGameTimeout();
        } else {
            showNoTimeLeftDialogInner();
        }
    }

    /**
     * Shows the deferred timeout dialog once per notifyGameTimeout; the flag is cleared on every
     * path, including when AAS is forbidden.
     */
    public synchronized void showNoTimeLeftDialog() {
        if (forbidAAS) {
            timeoutFlag = false;
            return;
        }

        if (timeoutFlag) {
            timeoutFlag = false;
            showNoTimeLeftDialogInner();
        } else {
            AasLog.logger.d("showNoTimeLeftDialog is not available");
        }
    }

    /**
     * Reports zero seconds first, even with a dead activity. On the UI thread a hold by
     * blocking-queue operation 3 or method-cache code 1000 stops it; otherwise it picks the
     * forced-quit alert, the left-time dialog or a real-name query.
     */
    public synchronized void showNoTimeLeftDialogInner() {
        if (forbidAAS) {
            return;
        }

        if (callbackWrapper != null) {
            callbackWrapper.onAASLeftTime(true, 0);
        }

        if (DeviceUtils.isActivityDead(gameActivity)) {
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (blockingQueue.tryBlock(3, null)) {
                    return;
                }

                if (methodCache.blockDialog(1000)) {
                    return;
                }

                // A verified, unlocked role that still needs AAS gets the forced-quit alert; the
                // game receives onLogout once as it opens and again, after timing stops, when its
                // button is pressed.
                if (aasController.isRoleVerified() && !aasController.isRoleLocked()) {
                    if(aasController.needsAASCheck()) {
                        String message = aasMessage;
                        if (TextUtils.isEmpty(message)) {
                            message = PluginManagerProxy.getInstance("Anti-Addiction")
                                    .getString(gameActivity, R.string.noah_game__aas_force_quit_msg);
                        }
                        callbackWrapper.onLogout();
                        Alerter2.show(gameActivity, message,
                                new EmptySpanClickListener(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        stopTiming();
                                        callbackWrapper.onLogout();
                                    }
                                }
                        ).useTimeoutEvent();
                    }
                } else if (config.configLoaded) {
                    // Otherwise, once the real-name config has loaded, the left-time dialog is
                    // shown; before that the status is queried first with RefillCheckCallback.
                    dispatchLeftTimeDialog(ZenvaRio.this, aasMessage);
                } else {
                    aasController.queryRealnameStatus(new RefillCheckCallback(ZenvaRio.this));
                }
            }
        });
    }

    /**
     * Shows the stored guide dialog again only when it exists and is hidden.
     */
    public synchronized void showCurrentRealnameGuideDialog() {
        if (realnameGuideDialog != null && !realnameGuideDialog.isShowing()) {
            realnameGuideDialog.show();
        }
    }

    /**
     * Applies a real-name change for a uid. Depending on the flags it logs out, releases the
     * blocking queue, syncs a role entry that was held back, or quits the running role and queries
     * again when its state changed.
     */
    public void updateRealnameStatus(final String gameUid, String platform, String username, boolean force, boolean guide,
            final boolean hasNoAASInfo, boolean isRealnameOrOutside, int status) {
        AasLog.logger.d(String.format(Locale.CHINA, "updateRealnameStatus : %b, %b, %d", hasNoAASInfo, isRealnameOrOutside, status));

        // A closed module only clears held requests and cached actions.
        if(config.isAASClose()) {
            AasLog.logger.d("aas is closed");
            blockingQueue.reset();
            methodCache.clear();
            return;
        }

        // Without force, only a realname or outside result is applied.
        if (!force && !isRealnameOrOutside) {
            AasLog.logger.d("force realname present, ignore the guide realname result");
            return;
        }

        final GameRole currentRole = aasController.currentRole;
        final boolean containsSdkUid = currentRole != null
                && TextUtils.equals(currentRole.sdkUid, gameUid);

        // whether the new realname state differs from the role in the running aas process
        boolean needsReQuery = true;
        if (!TextUtils.isEmpty(gameUid)) {
            GameRole role = aasController.currentRole;
            if (role != null && TextUtils.equals(gameUid, role.sdkUid)) {
                // A re-query is skipped only when the current role for this UID already matches
                // all three values; a role with no AAS info is one that needs no AAS.
                needsReQuery = !(hasNoAASInfo != role.isNeedAAS && status == role.realNameStatus
                        && role.isRealname() == isRealnameOrOutside);
            }
        }

        // No uid, or a guide result still not realname: timing and held state are cleared when the
        // running role has this uid, and the game is logged out.
        if (TextUtils.isEmpty(gameUid) || (guide && !isRealnameOrOutside)) {
            if (containsSdkUid) {
                stopTiming();
                blockingQueue.reset();
                methodCache.clear();
            }

            if (callbackWrapper != null) {
                callbackWrapper.onLogout();
            }
            return;
        }

        // Not realname under force: the queue stops for this uid, with needAAS meaning the role
        // has AAS info.
        if (!isRealnameOrOutside) {
            blockingQueue.stop(gameUid, !hasNoAASInfo, false);
            return;
        }

        GameRole blockedRole = null;
        synchronized (blockingQueue.lock) {
            if (blockingQueue.blockQueue.size() > 0) {
                for (AntiBlockQueue.BlockItem item : blockingQueue.blockQueue) {
                    // Operation 1 is the value roleEnter passes to tryBlock, so this finds a role
                    // entry held back for this uid.
                    if (1 == item.operation) {
                        GameRole role = item.role;
                        if (role != null && TextUtils.equals(gameUid, role.sdkUid)) {
                            blockedRole = item.role;
                            break;
                        }
                    }
                }
            }
        }

        // The held role's status is synced first; success and failure both clear the cached real
        // name and release the queue for this uid.
        if (blockedRole != null) {
            aasController.syncRealnameStatus(blockedRole.udid, blockedRole.sdkUid, blockedRole.loginChannel,
                    blockedRole.platform, blockedRole.username, new AntiExecutor.TaskCallback() {
                        @Override
                        public boolean onFailure(GameEvent event, int errorCode, String message, int riskLevel) {
                            AasLog.logger.detail("sync realname status error: " + errorCode + ", " + message, event);
                            methodCache.clearRealname();
                            blockingQueue.stop(gameUid, !hasNoAASInfo, true);
                            return false;
                        }

                        @Override
                        public void onSuccess(GameEvent event, ApiResult result) {
                            AasLog.logger.detail("sync realname status done: ", event, result);
                            methodCache.clearRealname();
                            blockingQueue.stop(gameUid, !hasNoAASInfo, true);
                        }
                    });
            return;
        }

        blockingQueue.reset();
        methodCache.clearRealname();
        // Example: a running role for this uid with isRealname false and a new result saying
        // realname needs a re-query, so the role is quit with QUIT_REALNAME and queried again;
        // matching values only sync the status.
        if (containsSdkUid && needsReQuery) {
            AasLog.logger.d("quit the aas process, and query the new status");
            exitRole(GameEvent.QUIT_REALNAME, false);
            AasLog.logger.d("onQuery >>> call");
            new QueryTask(aasController).run();
            // The guide dialog is dismissed under this object's lock, the same lock
            // checkRealnameStatus uses for it.
            synchronized (this) {
                if (realnameGuideDialog != null) {
                    realnameGuideDialog.dismiss();
                    realnameGuideDialog = null;
                }
            }
        } else {
            // A role that is not running, or is unchanged, only has its status synced, and the
            // outcome is ignored.
            aasController.syncRealnameStatus(config.getUdid(), gameUid, config.getLoginChannel(), platform, username,
                    new EmptyRealnameCallback());
        }
    }

    /**
     * Syncs a role bound to another uid: ignored when closed, unready, forbidden or when the uid
     * is already the current event's; otherwise timing and held state are cleared and BindSyncTask
     * runs with the value the DotTimer stop returns.
     */
    public void syncGameRoleStatusOnBind(String gameUid, boolean noAAS, int status, String platform, String username) {
        AasLog.logger.d("Enter syncGameRoleStatusOnBind");

        if (config.isAASClose() || !config.isAASReady()) {
            AasLog.logger.d("syncGameRoleStatusOnBind ignore");
            return;
        }

        if (forbidAAS) {
            AasLog.logger.d("syncGameRoleStatusOnBind isForbidAAS=" + forbidAAS);
            return;
        }

        // 若同步目标和本地当前 uid 相同, 则不需要绑定同步
        if (aasController.currentEvent != null && TextUtils.equals(gameUid, aasController.currentEvent.sdkUid)) {
            return;
        }

        stopTiming();
        blockingQueue.reset();
        methodCache.clear();
        AasLog.logger.d("syncGameRoleStatusOnBind >>> call", gameUid);
        long elapsed = DotTimer.DotTimerHolder.INSTANCE.stop();
        if (aasController.currentEvent != null && aasController.currentRole != null) {
            // Runs only while the controller has both an event and a role; needAAS is the inverse
            // of noAAS.
            new BindSyncTask(aasController, gameUid, elapsed, platform, username, !noAAS, status).run();
        }
    }


    public void updateMainHost(String primaryHost) {
        this.config.updateMainHost(primaryHost);
    }

    /**
     * Any empty argument leaves the controller config unchanged.
     */
    public void updateAASConfig(String gameId, String apiKey, String loginChannel) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(loginChannel)) {
            return;
        }

        aasController.updateConfig(gameId, apiKey, loginChannel);
    }

    /**
     * An empty SN keeps the previous one.
     */
    public void updateAasClientLoginSn(String clientLoginSn) {
        if (!TextUtils.isEmpty(clientLoginSn)) {
            aasController.loginSN = clientLoginSn;
        }
    }

    /**
     * Opens the rules dialog with the config texts, falling back to plugin strings. Closing clears
     * only the dialog reference, so aasDetailShown keeps it from reopening until stopTiming or
     * onLogout.
     */
    public void showAasDetail(final long leftTime, final boolean checkFlag) {
        if (DeviceUtils.isActivityDead(gameActivity)) {
            return;
        }

        String message = config.rulesText;
        String title = config.rulesHeader;

        if (TextUtils.isEmpty(message)) {
            message = PluginManagerProxy.getInstance("Anti-Addiction")
                    .getString(gameActivity, R.string.noah_game__aas_rules);
        }
        if (TextUtils.isEmpty(title)) {
            title = PluginManagerProxy.getInstance("Anti-Addiction")
                    .getString(gameActivity, R.string.noah_game__aas_rules_header);
        }

        final String rules = message;
        final String header = title;

        // The fallback text is filled in before this check, so an empty rules string here means
        // the plugin also returned none.
        if (!config.showRules || aasDetailShown ||
                aasDetailDialog != null || TextUtils.isEmpty(rules)) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The flag and the dialog are set under the same lock exitRole uses to close the
                // dialog.
                synchronized (ZenvaRio.this) {
                    aasDetailShown = true;
                    aasDetailDialog = ZenvaRioDialog.show(gameActivity, rules, leftTime, new ZenvaRioDialog.DialogCallback() {
                                @Override
                                public void onDialogClosed(boolean confirmed) {
                                    synchronized (ZenvaRio.this) {
                                        aasDetailDialog = null;
                                    }
                                }
                            }, checkFlag, header,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The real-name button asks for a non-refill prompt with the
                                    // optional text and lets the blocking queue hold it.
                                    onRealName(false, config.unRealNameTitle, true);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callbackWrapper.onRefillRealname(false, false);
                                }
                            });
                }
            }
        });
    }

    /**
     * Shows a one-button notice with aasMessage; method-cache code 1003 can hold it back, and the
     * button logs out.
     */
    public final void showKnowDialog() {
        if (DeviceUtils.isActivityDead(gameActivity)) {
            return;
        }

        if (methodCache.blockDialog(1003)) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter.showSimpleDialog(gameActivity,
                        PluginManagerProxy.getInstance("Anti-Addiction")
                                 .getString(gameActivity, R.string.noah_game__aas_friendly_tip), aasMessage,
                        PluginManagerProxy.getInstance("Anti-Addiction")
                                .getString(gameActivity, R.string.noah_game__aas_i_know),
                        new DialogInterface.OnClickListener() {

                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                callbackWrapper.onLogout();
                            }
                        });
            }
        });
    }

    /**
     * Same as showKnowDialog, but with the quit button and code 1001; aasMessage is read when the
     * dialog is built.
     */
    public final void showQuitDialog() {
        if (DeviceUtils.isActivityDead(gameActivity)) {
            return;
        }

        if (methodCache.blockDialog(1001)) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter.showSimpleDialog(gameActivity,
                        PluginManagerProxy.getInstance("Anti-Addiction")
                                .getString(gameActivity, R.string.noah_game__aas_friendly_tip), aasMessage,
                        PluginManagerProxy.getInstance("Anti-Addiction")
                                .getString(gameActivity, R.string.noah_game__aas_quit),
                        new DialogInterface.OnClickListener() {

                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                callbackWrapper.onLogout();
                            }
                        });
            }
        });
    }

    /**
     * Skipped while a real-name guide dialog exists; the role's locked state is read on the
     * calling thread before the dialog task is posted.
     */
    public static void dispatchLeftTimeDialog(ZenvaRio addiction, String message) {
        if (DeviceUtils.isActivityDead(addiction.gameActivity)) {
            return;
        }

        if (null != addiction.realnameGuideDialog) {
            AasLog.logger.d("mCurrentRealnameGuideDialog is not null");
            return;
        }

        boolean locked = addiction.aasController.isRoleLocked();
        addiction.gameActivity.runOnUiThread(new RealNameDialogTask(addiction, message, locked));
    }

    /**
     * With a dead activity the failure is reported straight away with the riskLevel status, the
     * same report the dialog's button sends; otherwise CheckResultDialogTask runs on the UI
     * thread.
     */
    public synchronized void showNoTimeLeftDialogInner2(int riskLevel, String msg) {
        if (callbackWrapper == null) {
            return;
        }

        if (DeviceUtils.isActivityDead(gameActivity)) {
            callbackWrapper.onCheckResult(false, false, DeviceUtils.buildRealnameStatus(DeviceUtils.toStatusCode(riskLevel)));
            return;
        }

        gameActivity.runOnUiThread(new CheckResultDialogTask(this, riskLevel, msg));
    }

    /**
     * Ignored when the countdown is off; the new gravity and offsets are stored even when the
     * float is not showing, and applied at once only to an attached, shown float.
     */
    public void updateAasCountdownPosition(int xGravity, int yGravity, int xOffset, int yOffset) {
        if (!config.showCountDown()) {
            return;
        }

        config.floatXGravity = xGravity;
        config.floatYGravity = yGravity;
        config.floatXOffset = xOffset;
        config.floatYOffset = yOffset;
        FloatWindow floatWindow = countDownFloat;
        if (floatWindow != null && floatWindow.windowManager != null && floatWindow.floatView != null
                && floatWindow.layoutParams != null && floatWindow.shown) {
            floatWindow.applyLayoutGravity();
            floatWindow.windowManager.updateViewLayout(floatWindow.floatView, floatWindow.layoutParams);
        }
    }

    public void setRealNameDialogStatus(boolean hasRealName, boolean isConfigLoad, boolean hasConfig) {
        config.hasRealName = hasRealName;
        config.configLoaded = isConfigLoad;
        config.hasConfig = hasConfig;
    }

    public void setRealNameDialog(RealNameDialog dialog) {
        this.realNameDialog = dialog;
    }

    public void onRealName(boolean refillFlag, String msg, boolean canBlock) {
        onRealName(refillFlag, msg, canBlock, false);
    }

    /**
     * Runs on the UI thread. Without real-name support only a refill request logs out. Proactive
     * requests show at once, and other requests may be held by the blocking queue or cached while
     * paused; a dialog that is shown becomes the new block source.
     */
    public void onRealName(final boolean refillFlag, final String msg, final boolean canBlock, final boolean proactive) {
        if (null == realNameDialog || DeviceUtils.isActivityDead(gameActivity)) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!config.hasRealName) {
                    if (refillFlag) {
                        callbackWrapper.onLogout();
                    }
                    return;
                }

                if (proactive) {
                    realNameDialog.showRealName(proactive, refillFlag, msg);
                    return;
                }

                // Block sources of type 1 or 2 hold the request, queuing a single operation-5 item
                // for a refill; type 3 lets it through; any other type holds it.
                if (canBlock) {
                    AasLog.logger.d("check the blocking state, if it's in blocking mode, hold on real name");
                    synchronized (blockingQueue.lock) {
                        boolean blocked;
                        if (blockingQueue.blockSource != null) {
                            int blockType = IndexUtils.toBlockType(blockingQueue.blockSource.type);
                            if (blockType == 1 || blockType == 2) {
                                if (refillFlag && !blockingQueue.hasBlockedOperation(5)) {
                                    AasLog.logger.d("add the force realname guide to blocking queue");
                                    AntiBlockQueue.BlockItem item = new AntiBlockQueue.BlockItem();
                                    item.operation = 5;
                                    item.message = msg;
                                    blockingQueue.blockQueue.add(item);
                                }
                                AasLog.logger.d("block the operation");
                                blocked = true;
                            } else if (blockType == 3) {
                                blocked = false;
                            } else {
                                AasLog.logger.d("block the operation");
                                blocked = true;
                            }
                        } else {
                            AasLog.logger.d("do not need block, execute it");
                            blocked = false;
                        }
                        if (blocked) {
                            return;
                        }
                    }
                }

                AasLog.logger.d("enter blockRealname in MethodCache");
                boolean resumed;
                synchronized (MethodCache.class) {
                    resumed = methodCache.enabled;
                    if (!resumed) {
                        int cached = methodCache.pendingAction;
                        // While paused, the request is cached as action 1002 when nothing is
                        // pending or the pending real-name request is not a refill, so a cached
                        // refill is not overwritten by a plain one.
                        if (cached == -1 || 1002 == cached && !methodCache.realnameFlag) {
                            AasLog.logger.d("enter blockRealname and cache the realname");
                            methodCache.pendingAction = 1002;
                            methodCache.realnameFlag = refillFlag;
                            methodCache.realnameValue = msg;
                        }
                    }
                }
                if (!resumed) {
                    AasLog.logger.d("enter blockRealname, do block");
                    return;
                }

                // A false return means no dialog was shown, so no block source is recorded.
                if (!realNameDialog.showRealName(proactive, refillFlag, msg)) {
                    return;
                }

                // Refill requests become block type 1 and all others type 2.
                AntiBlockQueue.BlockSource source = new AntiBlockQueue.BlockSource(refillFlag ? 1 : 2, msg);
                AasLog.logger.d("start block the aas module by " + RealnameNames.realnameActionName(source.type));
                synchronized (blockingQueue.lock) {
                    if (blockingQueue.blockSource == null || 4 != source.type) {
                        blockingQueue.blockSource = source;
                    }
                    // For strict sources a CheckPausedTimerTask runs after
                    // RESTORE_REAL_NAME_WAIT_FOR_ON_PAUSE; the timer is created lazily and
                    // cancelled in onActivityPaused.
                    if (blockingQueue.blockSource != null && AntiBlockQueue.BlockSource.isStrictType(blockingQueue.blockSource)) {
                        if (blockingQueue.checkTimer == null) {
                            blockingQueue.checkTimer = new Timer();
                        }
                        AasLog.logger.d("mCheckPausedTimer schedule");
                        blockingQueue.checkTimer.schedule(new CheckPausedTimerTask(blockingQueue), AASConfig.RESTORE_REAL_NAME_WAIT_FOR_ON_PAUSE);
                    }
                }
            }
        });
    }

    public String getApiKey() {
        return config.getApiKey();
    }

    public String getGameId() {
        return config.getGameId();
    }

    public String getSkinPath() {
        return config.getSkinPath();
    }

    public void setSkinPath(String skinPath) {
        config.skinPath = skinPath;
    }

    public AASConfig getConfig() {
        return config;
    }

    /**
     * Loads the plugin for this activity. When it finishes, gameActivity becomes the proxy
     * activity and the notice, the float and the float listener are built on it. Dynamic texts are
     * registered only when DeviceUtils.isSdkMissing() is true.
     */
    public void updatePlugin(final Activity activity) {
        // init plugin
        PluginManagerProxy.getInstance("Anti-Addiction").initPlugin(activity, activity.getResources(), "aas.pkg", getSkinPath(),
                SkinInfoHolder.skinCheckInfo, new PluginCallback() {

                    @Override
                    public void onFinish() {
                        gameActivity = PluginManagerProxy.getInstance("Anti-Addiction").getProxyActivity(activity);
                        noticeDialog = new ToastParams(gameActivity);

                        countDownFloat = new FloatWindow(gameActivity);

                        countDownFloat.listener = new FloatCallback(ZenvaRio.this);

                        if (DeviceUtils.isSdkMissing()) {
                            AasLog.logger.detail("noah environment");
                            SkinInfoHolder.dynamicResult = PluginManagerProxy.getInstance("Anti-Addiction")
                                    .registerDynamic(gameActivity, "noahgameaas", ConstTable.SDK_VERSION, config.gameId,
                                            DynamicTextLanguage.ZH_CN, null);
                        } else {
                            AasLog.logger.detail("not noah environment, skip text dynamic");
                        }
                    }
                });
    }

    /**
     * Skips the float when the countdown is off, the login channel is third-party, the role is
     * verified or the activity is dead; otherwise TimingFloatTask shows it and starts the refresh.
     */
    public final void showLeftTimingFloat(EnterResult result) {
        if (!config.showCountDown()) {
            return;
        }

        if (config.is3rdLoginChannel()) {
            return;
        }

        if (aasController.isRoleVerified()) {
            return;
        }

        if (DeviceUtils.isActivityDead(gameActivity)) {
            return;
        }

        AasLog.logger.d(String.format("showLeftTimingFloat: %b, %b, %b",
                aasController.isRoleVerified(),
                aasController.needsAASCheck(),
                aasController.isRoleLocked()));

        gameActivity.runOnUiThread(new TimingFloatTask(this, result));
    }

    /**
     * Returns true once the dialog is posted, not once it appears; it returns false only for a
     * dead activity.
     */
    public boolean showAASDialog(final String title,
                                 final String message,
                                 final NtSdkTagParser.OnSpanClickListener spanClickListener,
                                 final String rightBtnMsg,
                                 final DialogInterface.OnClickListener rightBtnListener,
                                 final String leftBtnMsg,
                                 final DialogInterface.OnClickListener leftBtnListener) {
        if (DeviceUtils.isActivityDead(gameActivity)) {
            return false;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter.showDialog(gameActivity, title, message, spanClickListener, rightBtnMsg, rightBtnListener, leftBtnMsg, leftBtnListener);
            }
        });
        return true;
    }
}
