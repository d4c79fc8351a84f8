/*
 * Pins the rules the module's flows rest on, mostly by testing single objects. It covers how
 * NetTask maps server codes to callback codes per step and when it retries, and how stored events
 * are resent and closed at startup. It also covers how DotTimer counts online time, how the
 * scheduler pauses and resumes, how the block queue and dialog cache hold calls, and which role
 * entries are ignored. The longer tests use AasTestBase's server and await to run whole sessions,
 * with the Robolectric clock advanced by hand.
 */
package com.netease.ntunisdk.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aas.net.ApiResult;
import aas.net.EnterResult;
import aas.net.NetTask;
import channel.DefaultChannel;
import zenvario.MethodCache;
import zenvario.TaskScheduler;
import zenvario.ZenvaRioStep;

/**
 * The rules the jobs rest on: NetTask's code mapping, restoring stored events, the dot timer, scheduler pause and resume,
 * the block queue, the dialog cache and ignored calls.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AasTestBase {

    /**
     * Records both callback forms in one list, the ApiResult form as "result code" and the code
     * form as "code msg risk", so their order can be checked.
     */
    static final class Recorder implements NetTask.ResultCallback {
        final List<String> results = new ArrayList<>();

        public void onResult(ApiResult result) {
            results.add("result " + result.code);
        }

        public void onResult(int code, String msg, int riskLevel) {
            results.add(code + " " + msg + " " + riskLevel);
        }
    }

    /**
     * Builds a NetTask for the step with an empty role and dispatches the code with message "m"
     * and risk level 2. A false return means the task would retry, and it is recorded as "retry".
     */
    static List<String> dispatch(ZenvaRioStep step, int code, int subcode) {
        Recorder recorder = new Recorder();
        GameEvent event = new GameEvent(step, new GameRole());
        boolean dispatched = new NetTask(event, recorder).dispatchCode(code, subcode, "m", 2);
        if (!dispatched) {
            recorder.results.add("retry");
        }
        return recorder.results;
    }

    @Test
    public void netTaskMapsServerCodesPerStep() {
        // CHECK_ENTER maps 405 to 401, while ENTER splits 405 by subcode: 8, 9, 10, 11 and 5 give
        // 405, 402, 404, 403 and 420.
        assertEquals("[401 m 2]", dispatch(ZenvaRioStep.CHECK_ENTER, 405, 3).toString());
        assertEquals("[405 m 2]", dispatch(ZenvaRioStep.ENTER, 405, 8).toString());
        assertEquals("[402 m 2]", dispatch(ZenvaRioStep.ENTER, 405, 9).toString());
        assertEquals("[404 m 2]", dispatch(ZenvaRioStep.ENTER, 405, 10).toString());
        assertEquals("[403 m 2]", dispatch(ZenvaRioStep.ENTER, 405, 11).toString());
        assertEquals("[420 m 2]", dispatch(ZenvaRioStep.ENTER, 405, 5).toString());
        // the login check answers every other code with 400; ENTER retries them
        assertEquals("[400 m 2]", dispatch(ZenvaRioStep.CHECK_ENTER, 500, 0).toString());
        assertEquals("[retry]", dispatch(ZenvaRioStep.ENTER, 500, 0).toString());
        // For TIMING, 411 gives 100 with subcode 2 and 420 with subcode 7.
        assertEquals("[100 m 2]", dispatch(ZenvaRioStep.TIMING, 411, 2).toString());
        assertEquals("[420 m 2]", dispatch(ZenvaRioStep.TIMING, 411, 7).toString());
        // QUIT passes 400 on but retries 411.
        assertEquals("[400 m 2]", dispatch(ZenvaRioStep.QUIT, 400, 0).toString());
        assertEquals("[retry]", dispatch(ZenvaRioStep.QUIT, 411, 1).toString());

        Recorder recorder = new Recorder();
        EnterResult result = new EnterResult();
        result.subcode = 2;
        result.msg = "late";
        // A TIMING answer with subcode 2 becomes 406, with the result's own message and risk 0.
        new NetTask(new GameEvent(ZenvaRioStep.TIMING, new GameRole()), recorder).dispatchResponse(result);
        result.subcode = 4;
        // An ENTER answer with subcode 4 gives 200 in the code form.
        new NetTask(new GameEvent(ZenvaRioStep.ENTER, new GameRole()), recorder).dispatchResponse(result);
        result.subcode = 0;
        // A QUIT answer with subcode 0 goes to the ApiResult form with code 0.
        new NetTask(new GameEvent(ZenvaRioStep.QUIT, new GameRole()), recorder).dispatchResponse(result);
        assertEquals("[406 late 0, 200 late 0, result 0]", recorder.results.toString());
    }

    @Test
    public void netTaskGivesUpAtOnceOnStepsThatAreNotRetried() {
        AASConfig config = ZenvaRio.getInstance().getConfig();
        // The channel and API prefix are set by hand because the module is not initialised here;
        // this lets run reach the test server.
        config.channelStub = new DefaultChannel();
        config.mainApiPrefix = server.url();
        // Every request for uid1 is answered with HTTP 503.
        server.account("uid1").httpStatus = 503;
        Recorder recorder = new Recorder();
        GameRole role = new GameRole();
        role.sdkUid = "uid1";
        new NetTask(new GameEvent(ZenvaRioStep.CHECK_ENTER, role), recorder).run();
        // Code 400 with an empty message (hence the two spaces) and risk 3. The single request on
        // the server shows CHECK_ENTER was not retried.
        assertEquals("[400  3]", recorder.results.toString());
        assertEquals(1, server.requests("/client_check_enter").size());
    }

    @Test
    public void storedEventsAreClosedAndResent() throws Exception {
        GameEvent enter = new GameEvent(ZenvaRioStep.ENTER, "udid1", "uidA", "ch", "snA", "ad", "a");
        GameEvent timing = new GameEvent(ZenvaRioStep.TIMING, "udid1", "uidB", "ch", "snB", "ad", "b");
        enter.eventKey = "1";
        timing.eventKey = "2";
        // The TIMING event carries its own ENTER SN and 15 s of play, which its QUIT must keep.
        timing.roleEnterSN = "enter-b";
        timing.onlineTime = 15;
        // The store needs a context because the events are saved before the module starts.
        zenvario.GameEventStore.context = RuntimeEnvironment.getApplication();
        zenvario.GameEventStore.saveEvents(new ArrayList<>(java.util.Arrays.asList(enter, timing)));
        // Starting the module restores the saved events and resends them.
        startModule();
        // Waits for both QUITs, one for each stored event.
        await(() -> server.requests("/client_quit").size() == 2);
        // The stored ENTER is resent first, for uidA.
        assertEquals("uidA", server.requests("/client_enter").get(0).getString("sdkuid"));
        // the open ENTER is closed with no online time, under the SN its re-sent ENTER got
        JSONObject quitA = server.requests("/client_quit").get(0);
        assertEquals("sn1", quitA.getString("role_enter_sn"));
        assertEquals(0, quitA.getLong("online_time"));
        // the unrelated TIMING is turned into a QUIT with reason 1
        JSONObject quitB = server.requests("/client_quit").get(1);
        assertEquals("enter-b", quitB.getString("role_enter_sn"));
        assertEquals(1, quitB.getInt("quit_reason"));
        assertEquals(15, quitB.getLong("online_time"));
    }

    @Test
    public void dotTimerCountsOnlineTimeOnce() {
        DotTimer timer = new DotTimer();
        // A timer that was never enabled reports 0.
        assertEquals(0, timer.stop());
        timer.enabled = true;
        timer.scheduler = new TaskScheduler();
        timer.interval = 10;
        timer.key = "6";
        // Started with 60, an interval of 10 and key "6"; then 30 s of clock pass before it is
        // stopped.
        timer.start(60);
        advance(30);
        assertEquals(30, timer.getElapsedSeconds());
        assertEquals(30, timer.stop());
        advance(30);
        // A second stop after 30 more seconds still gives 30, because time after the first stop is
        // not counted.
        assertEquals(30, timer.stop());
        timer.setLimit(10);
        assertEquals(40000, timer.limit);
        // With limit -1, stop reports 0 even though 30 s were counted.
        timer.limit = -1;
        assertEquals(0, timer.stop());
    }

    @Test
    public void backgroundPausesTasksAndForegroundResumesTheRest() {
        ZenvaRio zenvaRio = ZenvaRio.getInstance();
        // AAS is allowed and a channel is set so that onBackground acts on the scheduler.
        zenvaRio.forbidAAS = false;
        zenvaRio.config.channelStub = new DefaultChannel();
        TaskScheduler scheduler = zenvaRio.scheduler;
        List<String> ran = new ArrayList<>();
        // A 5 s task under key "3"; its record tracks elapsed time across pauses.
        scheduler.schedule(() -> ran.add("task"), 5, "3");
        TaskScheduler.TaskRecord record = scheduler.tasks.tasks.get(0);
        advance(2);
        zenvaRio.onBackground(activity);
        assertTrue(scheduler.isPaused());
        // 2 s had passed when the scheduler paused, stored as 2000 ms.
        assertEquals(2000, record.elapsed);
        advance(100);
        // A second background call while paused leaves elapsed unchanged, even though 100 s
        // passed.
        zenvaRio.onBackground(activity);
        assertEquals(2000, record.elapsed);
        zenvaRio.onForeground(activity);
        assertFalse(scheduler.isPaused());
        // Resuming reschedules the rest: 5000 − 2000 = 3000 ms, less any time that passed since
        // the resume, hence the range.
        long delay = record.future.getDelay(TimeUnit.MILLISECONDS);
        assertTrue(String.valueOf(delay), delay > 2000 && delay <= 3000);
        // stopTiming makes every task scheduled before it stale
        zenvaRio.stopTiming();
        // A runnable carrying a start time from before stopTiming does not run its task.
        new zenvario.DelayedTaskRunnable(scheduler, "3", record.startedAt, () -> ran.add("stale")).run();
        assertTrue(ran.isEmpty());
    }

    @Test
    public void backgroundTimeIsNotCountedAsPlay() throws Exception {
        // uid1 starts with 3600 s left.
        ZenvaRio zenvaRio = enter("uid1");
        advance(3);
        toBackground(zenvaRio);
        advance(900);
        // 3600 − 3 = 3597, because the 900 s in the background are not counted.
        assertEquals(3597, leftTime(zenvaRio));
        controller.restart().resume();
        // Returning to the foreground does not add the background time either.
        assertEquals(3597, leftTime(zenvaRio));
        advance(2);
        toBackground(zenvaRio);
        advance(700);
        zenvaRio.roleQuit(6);
        await(() -> server.requests("/client_quit").size() == 1);
        // 3 + 2 s, and the half second before each move to the background is noticed
        assertEquals(6, server.requests("/client_quit").get(0).getLong("online_time"));
        // a timer started in the background, whose first tick comes there, counts from the return
        DotTimer timer = DotTimer.DotTimerHolder.INSTANCE;
        // An interval of 1 makes the first tick come soon.
        timer.interval = 1;
        advance(100);
        // This role enters while the app is still in the background from the earlier toBackground.
        zenvaRio.roleEnter("login-sn", 1, "uid2", "role1", 7, "ad", "user1");
        await(() -> { synchronized (timer) { return timer.running; } });
        advance(300);
        await(() -> timer.dotCount > 0);
        // The tick came in the background, yet no time was taken: 3600 s are left.
        assertEquals(3600, leftTime(zenvaRio));
        controller.restart().resume();
        advance(4);
        zenvaRio.roleQuit(6);
        await(() -> server.requests("/client_quit").size() == 2);
        // Only the 4 s after the return to the foreground count.
        assertEquals(4, server.requests("/client_quit").get(1).getLong("online_time"));
    }

    void toBackground(ZenvaRio zenvaRio) {
        controller.pause().stop();
        // Waiting 600 ms lets the module notice the move to the background, which it does half a
        // second after it happens.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(zenvaRio.scheduler.isPaused());
    }

    static long leftTime(ZenvaRio zenvaRio) throws Exception {
        // queryAASLeftTime returns JSON, and its leftTime field is read here.
        return new JSONObject(zenvaRio.queryAASLeftTime()).getLong("leftTime");
    }

    @Test
    public void timeUsedUpAtEnterOrTimingEndsThePlay() throws Exception {
        ZenvaRio zenvaRio = enter("uid1");
        advance(4);
        zenvaRio.roleQuit(6);
        // The first role quits after 4 s, giving the first QUIT.
        await(() -> server.requests("/client_quit").size() == 1);
        // a second account with no time left, at a risk level that shows no rules dialog
        server.account("uid2").usedSeconds = 3600;
        // uid2 has used all 3600 s.
        server.account("uid2").riskLevel = 2;
        advance(1);
        zenvaRio.roleEnter("login-sn", 1, "uid2", "role1", 7, "ad", "user1");
        // The module reports a timeout and quits the role at once.
        await(() -> has("timeout") && server.requests("/client_quit").size() == 2);
        JSONObject quit = server.requests("/client_quit").get(1);
        assertEquals(2, quit.getInt("quit_reason"));
        // Reason 2 with 0 online seconds; the TIMING case below gives the same reason.
        assertEquals(0, quit.getLong("online_time"));
        assertEquals(0, leftTime(zenvaRio));
        zenvaRio.showNoTimeLeftDialog();
        // The no-time-left dialog shows a message for this role.
        await(() -> shownMessage() != null);
        // time used up elsewhere while timing
        calls.clear();
        server.nextTimingDelay = 1;
        advance(1);
        zenvaRio.roleEnter("login-sn", 1, "uid3", "role1", 7, "ad", "user1");
        await(() -> has("leftTime true 3600"));
        // After the server marks uid3's time as used, timing reports a timeout and a third QUIT,
        // again with reason 2.
        server.account("uid3").usedSeconds = 3600;
        await(() -> has("timeout") && server.requests("/client_quit").size() == 3);
        assertEquals(2, server.requests("/client_quit").get(2).getInt("quit_reason"));
    }

    @Test
    public void blockQueueHoldsOperationsOnceAndLetsThemThroughUnderTypeFour() {
        AntiBlockQueue queue = new AntiBlockQueue();
        // With no block source, nothing is held.
        assertFalse(queue.tryBlock(3, null));
        queue.blockSource = new AntiBlockQueue.BlockSource(1, "r");
        // A type 1 source blocks: the role call is held, and then both type 3 calls queue.
        assertTrue(queue.tryBlock(1, new GameRole()));
        assertTrue(queue.tryBlock(3, null));
        assertTrue(queue.tryBlock(3, null));
        // Both held calls stay in the queue.
        assertEquals(2, queue.blockQueue.size());
        queue.blockSource = new AntiBlockQueue.BlockSource(4, "r");
        // Under a type 4 source a type 4 call goes through, while a type 1 call is still held.
        assertFalse(queue.tryBlock(4, null));
        assertTrue(queue.tryBlock(1, new GameRole()));
        queue.reset();
        // reset empties the queue.
        assertEquals(0, queue.blockQueue.size());
    }

    @Test
    public void pausedActivityKeepsOneDialogAndARealnameGivesWay() {
        MethodCache cache = new MethodCache();
        cache.enabled = false;
        // A disabled cache with action 1002 pending.
        cache.pendingAction = 1002;
        assertTrue(cache.blockDialog(1001));
        // 1001 replaces the pending 1002.
        assertEquals(1001, cache.pendingAction);
        assertTrue(cache.blockDialog(1000));
        // 1000 is held too, but it does not replace 1001.
        assertEquals(1001, cache.pendingAction);
        cache.clearRealname();
        // clearRealname leaves 1001 pending.
        assertEquals(1001, cache.pendingAction);
    }

    @Test
    public void roleEnterWithoutLoginSnIsIgnored() {
        ZenvaRio zenvaRio = startModule();
        // An empty login SN is ignored.
        zenvaRio.roleEnter("", 1, "uid1", "role1", 7, "ad", "user1");
        // A null uid is ignored too.
        zenvaRio.roleEnter("sn", 1, null, "role1", 7, "ad", "user1");
        assertTrue(calls.isEmpty());
        // No callback came and no role was set.
        assertEquals(null, zenvaRio.aasController.currentRole);
    }
}
