/*
 * Holds anti-addiction operations back while a block source is set, then replays them once the
 * block ends. tryBlock is the entry point: with no blockSource it returns false so the caller runs
 * the operation itself, otherwise it queues a BlockItem under lock and returns true. stop clears
 * the source, updates the queued roles for one sdkUid and replays the queue through ZenvaRio in
 * order, while reset drops the queue without replaying it. onResume re-checks a strict source
 * after a delay and passes it to ZenvaRio.onRealName if no other source has replaced it.
 */
package com.netease.ntunisdk.aas;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import zenvario.IndexUtils;
import zenvario.RoleNames;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.logs.Logger;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 防沉迷劫持队列
 */
public final class AntiBlockQueue {
    /**
     * 劫持对象
     */
    public static final class BlockSource {
        /**
         * The creation timestamp is what onResume compares to tell this source apart from one set
         * later.
         */
        public BlockSource(int type, String reason) {
            this.type = type;
            this.reason = reason;
            this.timestamp = System.currentTimeMillis();
        }
        public int type;
        public String reason;
        // 进入这个状态的绝对时间戳，主要用于 onResume 的时候检测是否被其它游戏事件抢占状态
        public long timestamp;

        /**
         * Types 1 and 2 count as strict; onResume re-checks only these.
         */
        public static boolean isStrictType(BlockSource source) {
            return 1 == source.type || 2 == source.type;
        }

        /**
         * Active adds type 3 to the strict types; stop uses this to set hasError. Type 4 and any
         * other value are neither.
         */
        public static boolean isActiveType(BlockSource source) {
            return isStrictType(source) || 3 == source.type;
        }
    }
    /**
     * 操作 item
     */
    public static final class BlockItem {
        /**
         * A 1-based operation code, as the ordinal computed in tryBlock shows; it is passed to
         * RoleNames.roleName only for logging.
         */
        public int operation;
        public GameRole role;
        public String message;
        /**
         * tryBlock always stores -1 here; stop passes it to roleQuit on replay.
         */
        public int quitType;
    }
    /**
     * Guards blockQueue and the clearing of blockSource. hasBlockedOperation does not take it, so
     * callers hold it, as tryBlock does.
     */
    public final Object lock = new Object();
    public volatile Timer checkTimer;
    public final ArrayList<BlockItem> blockQueue = new ArrayList<>();

    public volatile boolean paused = false;
    /**
     * A non-null value means operations are held. It is volatile because the delayed runnable in
     * onResume and the first check in stop read it without the lock.
     */
    public volatile BlockSource blockSource = null;

    /**
     * 尝试劫持操作，切入点函数
     */
    public boolean tryBlock(final int operation, GameRole role) {
        Logger logger = AasLog.logger;
        logger.d("check the blocking state, if it's in blocking mode, hold on: " + RoleNames.roleName(operation));

        // A return of true means the caller must not run the operation now, because it was either
        // queued or dropped. A return of false means the caller runs it.
        synchronized (lock) {
            if (null == blockSource) {
                logger.d("do not need block, execute directly");
                return false;
            }

            // operation 从 1 开始编号
            int ordinal = operation - 1;

            // Ordinals 2 to 4 (operations 3, 4 and 5) are held at most once each: a repeat while
            // one is queued is dropped but still returns true. Under source type 4 they are not
            // held at all, and the method returns false just as it does with no source.
            if (ordinal == 2 || ordinal == 3 || ordinal == 4) {
                if (hasBlockedOperation(operation)) {
                    logger.d("block the operation and drop it directly");
                    // 当前操作将被抛弃
                    return true;
                } else if (4 == blockSource.type) {
                    logger.d("do not block the operation and drop it directly");
                    return false;
                }
            }

            // All other operations, and the first of each of the three above, are queued; repeated
            // operations with ordinals 0 and 1 each get their own item.
            BlockItem item = new BlockItem();
            item.operation = operation;
            item.role = role;
            item.quitType = -1;

            blockQueue.add(item);
            logger.d("block the operation and add it to the blocking queue");
            return true;
        }
    }

    public void reset() {
        // Clears the source and the queue under the lock. Queued items are discarded, not
        // replayed.
        AasLog.logger.d("reset the aas module");

        synchronized (lock) {
            blockSource = null;
            blockQueue.clear();
        }
    }

    /**
     * 应用进入前台
     */
    public void onResume() {
        AasLog.logger.d("onResume AntiBlockQueue");

        // paused is cleared before the source check, so it is reset even when nothing is blocked.
        paused = false;

        synchronized (lock) {
            // Only a strict source is re-checked. With no source or another type, resuming does
            // nothing more.
            if (null == blockSource || !BlockSource.isStrictType(blockSource)) {
                return;
            }

            final BlockSource source = blockSource;

            // Runs a second later on the main thread. By then blockSource may have been cleared or
            // replaced, so it revokes only if the same source, matched by timestamp, is still set.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger logger = AasLog.logger;
                    logger.d("resume AntiBlockQueue, check current block source");

                    // This reads blockSource once, without the lock, so the null check and the
                    // timestamp check both see the same value.
                    final BlockSource current = blockSource;
                    if (null == current) {
                        return;
                    }

                    // 检测是否发生状态抢占
                    if (current.timestamp != source.timestamp) {
                        return;
                    }

                    logger.d("resume AntiBlockQueue, revoke block source");
                    // The first argument is true only for type 1.
                    ZenvaRio.getInstance().onRealName(1 == source.type, source.reason, false);
                }
            }, AASConfig.RESTORE_REAL_NAME_WAIT_FOR_RESULT);
        }
    }

    /**
     * 关闭阻塞队列
     */
    public void stop(String sdkUid, boolean isNeedAAS, boolean hasRealname) {
        AasLog.logger.d("stop the aas module");

        // Computed from the source before it is cleared below; on replay it decides whether
        // real-name, timeout and no-time-left items are skipped.
        boolean hasError = null != blockSource && BlockSource.isActiveType(blockSource);
        ArrayList<BlockItem> items;

        synchronized (lock) {
            // 根据参数更新该用户缓存的 role 信息
            if (hasRealname || !isNeedAAS) {
                for (BlockItem item : blockQueue) {
                    if (null == item.role) {
                        continue;
                    } else if (!TextUtils.equals(item.role.sdkUid, sdkUid)) {
                        continue;
                    }

                    if (!isNeedAAS) {
                        item.role.isNeedAAS = false;
                    }
                    if (hasRealname) {
                        AasLog.logger.d("GameRole: setHasRealname = " + true);
                        item.role.realNameVerified = true;
                    }
                }
            }

            // The source is cleared under the lock before the queue is copied, so a tryBlock call
            // that arrives after this returns false instead of queueing.
            blockSource = null;

            // With an empty queue stop returns here, and the role updates and the cleared source
            // still take effect.
            if (blockQueue.size() <= 0) {
                return;
            }
            items = new ArrayList<>(blockQueue);
            blockQueue.clear();
        }

        // Replays in queue order outside the lock. The queue is emptied first, so each held item
        // runs once.
        for (BlockItem item : items) {
            if (null == item) {
                continue;
            }

            // Dispatch is by IndexUtils.toOrdinal, and the switch has no default, so any other
            // value is silently skipped.
            switch (IndexUtils.toOrdinal(item.operation)) {
            case 0:
                // Role entry is replayed with the fields of the role saved when it was blocked,
                // which the loop above may have updated.
                ZenvaRio.getInstance().roleEnter(item.role.clientLoginSN,
                        item.role.aid,
                        item.role.sdkUid,
                        item.role.roleId,
                        item.role.hostId,
                        item.role.platform,
                        item.role.username);
                continue;

            case 1:
                ZenvaRio.getInstance().roleQuit(item.quitType);
                continue;
            // Real-name, timeout and no-time-left items are skipped together when the source was
            // active and the user is now real-name verified. With hasError false, all three are
            // replayed.
            case 4:
                if (!(hasError && hasRealname)) {
                    ZenvaRio.getInstance().onRealName(true, item.message, true);
                }
                continue;
            case 3:
                if (hasError && hasRealname) {
                    continue;
                }

                ZenvaRio.getInstance().notifyGameTimeout();
                continue;
            case 2:
                if (hasError && hasRealname) {
                    continue;
                }

                ZenvaRio.getInstance().showNoTimeLeftDialogInner();
                continue;
            }
        }
    }

    /**
     * 是否被劫持了指定操作
     */
    public boolean hasBlockedOperation(int operation) {
        // A linear scan that skips null items.
        for (BlockItem item : blockQueue) {
            if (null == item) {
                continue;
            } else if (item.operation != operation) {
                continue;
            }

            return true;
        }

        return false;
    }
}
