/*
 * Models one anti-addiction event, typed by ZenvaRioStep, with the login, role and timing fields
 * the server requests need. Events are built from explicit login fields, from a GameRole, or from
 * another event with a new type, and each of these constructors stamps eventKey from
 * elapsedRealtime. toJson and fromJson persist events with the step stored by ordinal.
 * generateAASRequest builds the request for INIT, QUERY/CHECK_QUERY and IS_NEED_REALNAME itself
 * and leaves other types to the configured channel stub. update copies roleEnterSN from an enter
 * result only for login-state events whose uid matches the current event.
 */
package com.netease.ntunisdk.aas;

import android.os.SystemClock;

import zenvario.ZenvaRioStep;
import aas.net.AasConfigRequest;
import aas.net.AasQueryRequest;
import aas.net.BaseAasRequest;
import aas.net.EnterResult;
import aas.net.RealnameCheckRequest;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEvent {

    /**
     * Written to the JSON quit_reason field; quitReason starts at -1, the same value as
     * QUIT_OTHERS.
     */
    public static final int QUIT_OTHERS = -1;
    public static final int QUIT_LAST = 1; // 最后退出了游戏
    public static final int QUIT_NO_TIME_LEFT = 0x2;
    public static final int QUIT_CURFEW = 0x3;    // 当前处于宵禁时间
    public static final int QUIT_GUEST_BIND = 0x4; // 游客绑到账号
    public static final int QUIT_SWITCH_ACCOUNT = 0x5; //游客/账号切换
    public static final int QUIT_ROLE_QUIT = 0x6;
    public static final int QUIT_FOREGROUND = 0x7; //切换前台
    public static final int QUIT_REALNAME = 0x8;  //实名认证动作

    /**
     * 计时和查询的原因
     */
    public final static int TIMEING_REASON = 1;

    /**
     * Persisted by ordinal, and generateAASRequest switches on it.
     */
    public ZenvaRioStep type;
    public String loginChannel;//登陆渠道
    public String loginSN;//登陆sn
    public int aid;
    public String sdkUid;//sdk的userid
    public String udid;//客户端唯一码
    public int hostId;//服务器id
    public String roleId;//游戏内角色id
    public long onlineTime = 0;//在线时间
    public String roleEnterSN;
    public long timeStamp;
    public int quitReason = -1;
    public String appChannel;
    public String sdkVersion;
    public String platform = "ad";
    public String username;
    /**
     * Milliseconds since boot at construction, as a string; copy and the toJson/fromJson pair keep
     * it, and the no-arg constructor leaves it null.
     */
    public String eventKey;

    //本地使用
    public boolean fromHistory = false;

    public GameEvent() { }

    public GameEvent(ZenvaRioStep type, String udid, String sdkuid, String loginChannel, String loginSN, String platform, String username) {
        this.type = type;
        this.udid = udid;
        this.sdkUid = sdkuid;
        this.loginChannel = loginChannel;
        this.loginSN = loginSN;
        this.platform = platform;
        this.username = username;

        eventKey = String.valueOf(SystemClock.elapsedRealtime());
    }

    public GameEvent(ZenvaRioStep type, GameRole gameRole) {
        this.type = type;
        if (gameRole != null) {
            this.loginChannel = gameRole.loginChannel;
            this.loginSN = gameRole.clientLoginSN;
            this.udid = gameRole.udid;
            this.aid = gameRole.aid;
            this.sdkUid = gameRole.sdkUid;
            this.hostId = gameRole.hostId;
            this.roleId = gameRole.roleId;
            this.platform = gameRole.platform;
            this.username = gameRole.username;
        }
        eventKey = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * Copies identity, online time, roleEnterSN and timestamp, but not quitReason, appChannel,
     * sdkVersion or eventKey, and stamps a new key; event must be non-null.
     */
    public GameEvent(ZenvaRioStep type, GameEvent event) {
        this.type = type;
        this.loginChannel = event.loginChannel;
        this.loginSN = event.loginSN;
        this.udid = event.udid;
        this.aid = event.aid;
        this.sdkUid = event.sdkUid;
        this.hostId = event.hostId;
        this.roleId = event.roleId;
        this.onlineTime = event.onlineTime;
        this.roleEnterSN = event.roleEnterSN;
        this.timeStamp = event.timeStamp;
        this.platform = event.platform;
        this.username = event.username;

        eventKey = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * Missing keys take optX defaults: an empty string, 0, platform "ad" and type ordinal 5.
     * quit_reason therefore becomes 0, not -1. An unparsable string is logged and yields an empty
     * event whose type is null.
     */
    public static GameEvent fromJson(String jsonStr) {
        GameEvent event = new GameEvent();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            event.loginChannel = jsonObject.optString("login_channel");
            event.loginSN = jsonObject.optString("client_login_sn");
            event.roleEnterSN = jsonObject.optString("role_enter_sn");
            event.udid = jsonObject.optString("udid");
            event.aid = jsonObject.optInt("aid");
            event.sdkUid = jsonObject.optString("sdkuid");
            event.hostId = jsonObject.optInt("hostid");
            event.roleId = jsonObject.optString("roleid");
            event.onlineTime = jsonObject.optLong("online_time");
            event.quitReason = jsonObject.optInt("quit_reason");
            event.platform = jsonObject.optString("platform", "ad");
            event.username = jsonObject.optString("username");
            // The stored ordinal indexes ZenvaRioStep.values() directly, so it must lie within the
            // enum's range.
            event.type = ZenvaRioStep.values()[jsonObject.optInt("type", 5)];
            event.eventKey = jsonObject.optString("key");
        } catch (JSONException e) {
            AasLog.logger.logStackTrace(e);
        }
        return event;
    }

    /**
     * appChannel, sdkVersion and timeStamp are not written, so they do not survive a round trip
     * through fromJson.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_login_sn", loginSN);
            jsonObject.put("role_enter_sn", roleEnterSN);
            jsonObject.put("login_channel", loginChannel);
            jsonObject.put("udid", udid);
            jsonObject.put("aid", aid);
            jsonObject.put("sdkuid", sdkUid);
            jsonObject.put("hostid", hostId);
            jsonObject.put("roleid", roleId);
            jsonObject.put("online_time", onlineTime);
            jsonObject.put("quit_reason", quitReason);
            // Stored by ordinal, so the ZenvaRioStep order must stay fixed for events read
            // back by fromJson.
            jsonObject.put("type", type.ordinal());
            jsonObject.put("key", eventKey);
            jsonObject.put("platform", platform);
            jsonObject.put("username", username);
        } catch (JSONException e) {
            AasLog.logger.logStackTrace(e);
        }
        return jsonObject.toString();
    }

    public BaseAasRequest<?> generateAASRequest() {
        // Uses the singleton config for the base URL and game id, so ZenvaRio must already hold a
        // config.
        AASConfig config = ZenvaRio.getInstance().getConfig();
        // 按事件类型的序号生成请求, 其余类型交给渠道生成
        switch (type) {
            // Both CHECK_QUERY and QUERY build a query request.
            case INIT: {
                // Only INIT sends appChannel and sdkVersion, which the constructors leave null
                // unless a caller sets them.
                return new AasConfigRequest(config.getMainApiPrefix(), config.gameId, loginChannel, appChannel, sdkVersion, platform);
            }
            case CHECK_QUERY:
            case QUERY: {
                return new AasQueryRequest(config.getMainApiPrefix(), config.gameId,
                        loginSN, sdkUid, loginChannel, platform, username);
            }
            case IS_NEED_REALNAME: {
                return new RealnameCheckRequest(config.getMainApiPrefix(), config.gameId, udid, sdkUid, loginChannel, platform);
            }
            default:
                // Remaining types, such as ENTER, TIMING and QUIT, are built by
                // config.channelStub, the default or HW channel chosen in AASConfig.
                return config.channelStub.generateRequest(config, this);
        }
    }

    /**
     * Keeps eventKey, so the copy matches the original by getKey; appChannel, sdkVersion and
     * fromHistory are not copied.
     */
    public GameEvent copy() {
        GameEvent event = new GameEvent();
        event.type = type;
        event.loginChannel = loginChannel;
        event.loginSN = loginSN;
        event.udid = udid;
        event.aid = aid;
        event.sdkUid = sdkUid;
        event.hostId = hostId;
        event.roleId = roleId;
        event.onlineTime = onlineTime;
        event.roleEnterSN = roleEnterSN;
        event.timeStamp = timeStamp;
        event.quitReason = quitReason;
        event.platform = platform;
        event.eventKey = eventKey;
        event.username = username;
        return event;
    }

    public String getKey() {
        return eventKey;
    }

    public boolean isRelevant(GameEvent event) {
        if (event == null) {
            return false;
        }
        // Matches only when both loginSN and sdkUid are equal; this event's loginSN and sdkUid
        // must be non-null.
        return loginSN.equals(event.loginSN)
                && sdkUid.equals(event.sdkUid);
    }

    public boolean isRelyOnRoleSN() {
        return ZenvaRioStep.TIMING == type
                || ZenvaRioStep.QUIT == type;
    }

    public void setOnlineTime(long onlineTime) {
        // Negative values clamp to 0, e.g. -30 is stored as 0.
        this.onlineTime = onlineTime < 0 ? 0 : onlineTime;
    }

    public void setQuitReason(int quitReason) {
        this.quitReason = quitReason;
    }

    public void setRoleEnterSN(String roleEnterSN) {
        this.roleEnterSN = roleEnterSN;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Returns true only for an ENTER, TIMING or QUIT event whose sdkUid equals currentEvent's, and
     * then takes roleEnterSN from enterResult. For example, a TIMING event for uid "a" checked
     * against a current event for "b" is left unchanged and returns false.
     */
    public boolean update(GameEvent currentEvent, EnterResult enterResult) {
        if (currentEvent == null) {
            return false;
        }
        // 只对登录态事件进行更新
        if (type != ZenvaRioStep.ENTER
                && type != ZenvaRioStep.TIMING
                && type != ZenvaRioStep.QUIT) {
            return false;
        }
        // 登录过程中登录账号已经不是登录事件关联的账号，终止处理
        if (!currentEvent.sdkUid.equals(sdkUid)) {
            return false;
        }

        roleEnterSN = enterResult.roleEnterSN;
        return true;
    }

}
