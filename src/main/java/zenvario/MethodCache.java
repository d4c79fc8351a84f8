/*
 * Holds back dialog actions while disabled and replays them later. blockDialog records one pending
 * action code when enabled is false. execute replays that code through the ZenvaRio singleton once
 * enabled is true, and clear or clearRealname drop it. The pending fields are changed under the
 * MethodCache class lock.
 */
package zenvario;

import com.netease.ntunisdk.aas.ZenvaRio;
import com.netease.ntunisdk.aas.wigdet.AasLog;

public final class MethodCache {
    public boolean enabled = true;
    public String realnameValue;
    public boolean realnameFlag = false;
    /**
     * -1 means nothing is pending. execute replays 1000 as the no-time-left dialog, 1001 as the
     * quit dialog, 1003 as the know dialog and 1002 as the real-name call.
     */
    public int pendingAction = -1;

    public final boolean blockDialog(int action) {
        AasLog.logger.d("enter blockDialog in MethodCache " + action);
        synchronized (MethodCache.class) {
            if (!this.enabled) {
                int pending = this.pendingAction;
                // A new code only fills an empty slot or replaces a pending real-name action. Any
                // other pending dialog is kept and the new code is dropped, though the call still
                // reports the dialog as blocked.
                if (pending == -1 || pending == 1002) {
                    AasLog.logger.d("enter blockDialog and cache the dialog");
                    this.pendingAction = action;
                }
                AasLog.logger.d("enter blockDialog, do block");
                return true;
            }
            return false;
        }
    }

    public final void clearRealname() {
        AasLog.logger.d("enter clearRealname in MethodCache");
        synchronized (MethodCache.class) {
            // Any pending action other than the real-name one is left in place.
            if (this.pendingAction == 1002) {
                this.pendingAction = -1;
                this.realnameFlag = false;
                this.realnameValue = null;
            }
        }
    }

    public final void execute() {
        AasLog.logger.d("enter exec in MethodCache");
        int action = this.pendingAction;
        // Does nothing while disabled. An unknown code shows nothing but is still cleared below.
        if (action != -1 && this.enabled) {
            if (action == 1000) {
                ZenvaRio.getInstance().showNoTimeLeftDialogInner();
            } else if (action == 1001) {
                ZenvaRio.getInstance().showQuitDialog();
            } else if (action == 1003) {
                ZenvaRio.getInstance().showKnowDialog();
            } else if (action == 1002) {
                ZenvaRio.getInstance().onRealName(this.realnameFlag, this.realnameValue, true);
            }
            // Cleared only if no other thread cached a new action during the replay.
            synchronized (MethodCache.class) {
                if (this.pendingAction == action) {
                    this.pendingAction = -1;
                }
            }
        }
    }

    public final void clear() {
        AasLog.logger.d("enter clear in MethodCache");
        synchronized (MethodCache.class) {
            this.pendingAction = -1;
            this.realnameFlag = false;
            this.realnameValue = null;
        }
    }
}
