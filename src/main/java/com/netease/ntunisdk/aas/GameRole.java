/*
 * Holds the logged-in player's identity and anti-addiction state; createAASGameRole combines login
 * arguments with the udid and login channel from the shared config. realNameVerified and
 * realNameStatus together decide isAASRequired.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

public class GameRole {
    public boolean isNeedAAS = true;
    //实名制认证登记
    public boolean realNameVerified = false;
    /**
     * isAASRequired treats 0 and 3 as not requiring AAS unless realNameVerified is set; any other
     * value requires it.
     */
    public int realNameStatus = 0;
    public String platform = "ad";
    public int aid;
    public int quitReasonCode = -1;

    public String appChannel;
    public String loginChannel;
    public String sdkUid;
    public String udid;
    public String clientLoginSN;//客户端登陆sn
    public String roleId;//游戏内角色id
    public int hostId;//服务器id
    public String username;
    // Set to 0 by any server error or an ENTER with no time left; until then queryAASLeftTime
    // reads the timer.
    public int leftTime = -1;

    public final void setRealNameStatus(int realNameStatus) {
        AasLog.logger.d("GameRole: setRealNameStatus = " + realNameStatus);
        this.realNameStatus = realNameStatus;
    }



    /**
     * Reads udid and loginChannel from the config, so those should be set first; an empty or null
     * platform keeps the "ad" default.
     */
    public static GameRole createAASGameRole(String loginSn, int aid, String sdkuid, String roleId, int hostId, String platform, String username) {
        AASConfig config = ZenvaRio.getInstance().getConfig();
        GameRole gameRole = new GameRole();
        gameRole.clientLoginSN = loginSn;
        gameRole.sdkUid = sdkuid;
        gameRole.aid = aid;
        gameRole.roleId = roleId;
        gameRole.hostId = hostId;
        gameRole.udid = config.getUdid();
        gameRole.realNameVerified = false;
        gameRole.loginChannel = config.getLoginChannel();
        if (!TextUtils.isEmpty(platform)) {
            gameRole.platform = platform;
        }
        gameRole.username = username;
        gameRole.isNeedAAS = true;
        return gameRole;
    }

    public final boolean isRealname() {
        return realNameVerified;
    }

    public final boolean isAASRequired() {
        // Example: an unverified role with status 3 gives false and with status 1 gives true; a
        // verified role gives true whatever its status.
        return this.realNameVerified || (realNameStatus != 0 && realNameStatus != 3);
    }
}
