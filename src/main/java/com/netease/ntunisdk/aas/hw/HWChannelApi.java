/*
 * Declares a channel API whose one added call requests a player's cumulative play time and answers
 * through a callback.
 */
package com.netease.ntunisdk.aas.hw;

import zenvario.ChannelApi;

public interface HWChannelApi extends ChannelApi {

    /**
     * 请求玩家累计游戏时长
     */
    void getPlayerDuration(String player_id, int game, String game_timestamp, String player_timestamp, int action, GetPlayerDurationCallback getPlayerDurationCallback);
}
