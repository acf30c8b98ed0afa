/*
 * Contract for fetching a user's rank in a game, answered through DEResponse callbacks.
 */
package com.zenverex.netplay.operator;

import com.CG.WlanGame.entity.FightUserInfo;
import com.zenverex.netplay.operator.util.DEResponse;

public interface IFightOperator {
    void getUserRank(String uid, String gameid, DEResponse<FightUserInfo, Exception> deresponse);
}
