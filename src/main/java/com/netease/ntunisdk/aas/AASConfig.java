/*
 * Holds the anti-addiction settings the SDK shares: game identity, request base URL, enable and
 * mode flags, float placement and server-supplied dialog texts. init fills identity fields only
 * where they are still empty, so values set earlier win over later init arguments, and it installs
 * a default Channel if none was chosen. init and setLoginChannelApi both recompute aasEnabled from
 * the chosen channel's supportsLocalRequests, and setAasMode can later override it. isAASReady
 * needs both a base URL and AASStateHolder.initialized.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;
import android.util.Base64;

import zenvario.ChannelApi;
import channel.Channel;
import channel.DefaultChannel;
import channel.HWChannel;
import com.netease.ntunisdk.aas.hw.HWChannelApi;
import com.netease.ntunisdk.aas.wigdet.AasLog;

public class AASConfig {
    /**
     * Decoded once from a Base64 literal when the class loads; is3rdLoginChannel compares against
     * it and setLoginChannel falls back to it.
     */
    public static final String defaultLoginChannel = new String(Base64.decode("bmV0ZWFzZQ==", 0));
    public static final int TOAST_DURATION_TIME = 5 * 1000;
    public static final long DOT_TIME_INTERVAL = 10;
    public static final long UPDATE_FLOAT_TIME_INTERVAL = 3;
    public static final long APP_KEEP_LIVE = 60;
    public static final long NETWORK_ERROR_SLEEP = 10*1000;
    public static final long NETWORK_FAILED_SLEEP = 10*1000;
    public static final long NETWORK_RETRY_TIME_OUT = 120*1000;
    public static final long RESTORE_REAL_NAME_WAIT_FOR_ON_PAUSE = 1000;
    public static final long RESTORE_REAL_NAME_WAIT_FOR_RESULT = 1000;
    public static final long TOAST_SHOW_AT_TIME = 900;

    /**
     * isAASClose treats only 0 as closed; any other value counts as open.
     */
    public int status = 1;//本地状态, 0 为关闭
    /**
     * Recomputed from the channel stub by init and setLoginChannelApi and set directly by
     * setAasMode; showCountDown also requires it.
     */
    public boolean aasEnabled = false; //服防开放标志
    public boolean modeFlag = true;  //模式开关
    public String gameId;
    public String apiKey;
    public String loginChannel;
    public String udid;
    /**
     * init keeps an earlier non-empty value, and updateMainHost replaces it with any non-empty
     * host; isAASReady returns false while it is empty.
     */
    public String mainApiPrefix; //请求接口的基准url
    public boolean hasFetchConfig;
    public boolean enabled = true;
    /**
     * isFloatGravityValid accepts only 1 to 3 on both axes, so the default 0 marks the float
     * position as unset.
     */
    public int floatXGravity = 0;//float 的停靠方向默认默认不设置
    public int floatYGravity = 0;//float 的停靠方向默认默认不设置
    public int floatXOffset;
    public int floatYOffset;
    public boolean countDownShown = false;
    public boolean configLoaded = false;
    public boolean floatEnabled = false;
    public String unRealNameTitle;
    public String unRealNameContent;
    public String aasModeTag;
    public String aasModeKey;
    public String skinPath;
    public String appChannel;
    public boolean autoTimeoutAlert = false; // 超时后直接弹窗, setAutoTimeoutAlert
    public boolean hasRealName = false; // 游戏有实名界面, setRealNameDialogStatus
    public boolean hasConfig = false;
    // Server settings, taken from the INIT config reply by ConfigFetchCallback.
    public boolean showRules = false;
    public String rulesText;
    public String rulesHeader;
    public String realNameDefaultMessage;
    public String realNameOnHandledMessage;
    public boolean showRealnameDialog = false;
    public boolean showRefillRealnameDialog = false;

    public Channel channelStub;

    /**
     * Each identity field takes the argument only when its current value is empty, e.g. with
     * gameId already "g1", init("g2", ...) leaves it "g1". A stub installed beforehand by
     * setLoginChannelApi is kept; only a null stub is replaced with the default channel.
     */
    public void init(String gameId, String apiKey, String loginChannel, String udid, String mainApiPrefix) {
        this.gameId = TextUtils.isEmpty(this.gameId) ? gameId : this.gameId;
        this.apiKey = TextUtils.isEmpty(this.apiKey) ? apiKey : this.apiKey;
        this.loginChannel = TextUtils.isEmpty(this.loginChannel) ? loginChannel : this.loginChannel;
        this.udid = TextUtils.isEmpty(this.udid) ? udid : this.udid;
        this.mainApiPrefix = TextUtils.isEmpty(this.mainApiPrefix) ? mainApiPrefix : this.mainApiPrefix;

        if (channelStub == null) {
            AasLog.logger.d("default stub");
            channelStub = new DefaultChannel();
        }
        // Overwrites any flag an earlier setAasMode call set.
        aasEnabled = channelStub.supportsLocalRequests();
    }
    public boolean isAASReady() {
        return !TextUtils.isEmpty(mainApiPrefix) && AASStateHolder.initialized;
    }

    public void setLoginChannelApi(ChannelApi channelApi) {
        // A null api fails the instanceof test and so gets the default channel, like any non-HW
        // api.
        if (channelApi != null && channelApi instanceof HWChannelApi) {
            AasLog.logger.d("hw stub");
            channelStub = new HWChannel((HWChannelApi) channelApi);
        } else {
            AasLog.logger.d("default stub");
            channelStub = new DefaultChannel();
        }
        aasEnabled = channelStub.supportsLocalRequests();
    }

    public void updateMainHost(String mainHost) {
        // An empty or null host leaves the current base URL in place.
        if (!TextUtils.isEmpty(mainHost)) {
            this.mainApiPrefix = mainHost;
            AasLog.logger.d("updateMainHost to " + mainApiPrefix);
        }
    }

    public boolean is3rdLoginChannel() {
        return is3rdLoginChannel(loginChannel);
    }

    /**
     * True for any non-empty channel that differs from defaultLoginChannel; null and "" count as
     * not third-party.
     */
    public static boolean is3rdLoginChannel(String loginChannel) {
        return !TextUtils.isEmpty(loginChannel) &&
                !defaultLoginChannel.equals(loginChannel);
    }

    public String getApiKey() {
        return apiKey;
    }

    public int getFloatXGravity() {
        return floatXGravity;
    }

    public int getFloatXOffset() {
        return floatXOffset;
    }

    public int getFloatYGravity() {
        return floatYGravity;
    }

    public int getFloatYOffset() {
        return floatYOffset;
    }

    public String getGameId() {
        return gameId;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public String getMainApiPrefix() {
        return mainApiPrefix;
    }

    public String getSkinPath() {
        return skinPath;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isAASClose() {
        return status == 0;
    }

    public boolean isFloatGravityValid(){
        return ( floatXGravity >= 1 && floatXGravity <= 3) && (floatYGravity >= 1 && floatYGravity <= 3);
    }

    public boolean isHasFetchConfig() {
        return hasFetchConfig;
    }

    /**
     * @param flag    aas开关
     */
    public synchronized void setAasMode(boolean flag, boolean modeFlag, String key, String tag) {
        // The four fields change under this config's lock; aasEnabled set here is replaced by a
        // later init or setLoginChannelApi.
        this.modeFlag = modeFlag;
        this.aasModeKey = key;
        aasEnabled = flag;
        aasModeTag = tag;
    }

    public void setHasFetchConfig(boolean hasFetchConfig) {
        this.hasFetchConfig = hasFetchConfig;
    }

    public void setLoginChannel(String loginChannel) {
        // A null or empty channel becomes defaultLoginChannel, so is3rdLoginChannel then returns
        // false.
        this.loginChannel = TextUtils.isEmpty(loginChannel) ? defaultLoginChannel : loginChannel;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean showCountDown() {
        return aasEnabled && countDownShown;
    }

    public void updateUnRealNameText(String unRealNameTitle, String unRealNameContent) {
        // An empty argument keeps the previous text, so a caller can update the title or the
        // content alone.
        if (!TextUtils.isEmpty(unRealNameTitle))
            this.unRealNameTitle = unRealNameTitle;
        if (!TextUtils.isEmpty(unRealNameContent))
            this.unRealNameContent = unRealNameContent;
    }
}
