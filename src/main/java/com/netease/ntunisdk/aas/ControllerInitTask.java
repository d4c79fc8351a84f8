/*
 * Runs three steps in a fixed order: replay stored events through a BindCallbackAdapter, start the
 * session with the config's channels and SDK_VERSION, then publish readiness. If either call
 * throws, initialized is never set.
 */
package com.netease.ntunisdk.aas;

/**
 * Posted once per controller by ZenvaRio.init: re-sends the events stored by a previous run,
 * fetches the INIT config, then marks the module ready.
 */
public final class ControllerInitTask implements Runnable {
    public final AasSessionController owner;

    public ControllerInitTask(AasSessionController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.eventQueue.loadEvents(new BindCallbackAdapter(owner));
        AASConfig config = ZenvaRio.getInstance().getConfig();
        owner.initAasSession(config.loginChannel, config.appChannel, ConstTable.SDK_VERSION);
        AASStateHolder.initialized = true;
    }
}
