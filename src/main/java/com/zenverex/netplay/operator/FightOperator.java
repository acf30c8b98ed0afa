/*
 * Fetches a user's rank for a game from a remote client API with a Volley POST and reports the
 * parsed result through a DEResponse callback. getInstance creates one shared instance and the
 * request queue it posts to, so it must be called before getUserRank. getUserRank fills a
 * form-parameter map, turns it into the request body and queues the request. Volley then calls
 * either the success listener, which parses the reply into FightUserInfo, or the error listener.
 */
package com.zenverex.netplay.operator;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.CG.WlanGame.entity.FightUserInfo;
import com.CG.WlanGame.operator.util.ClientParamsUtils;
import com.zenverex.netplay.operator.util.DEResponse;
import com.CG.WlanGame.operator.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class FightOperator implements IFightOperator {

    private static Context mContext;
    private static RequestQueue requestQueue;
    private static volatile FightOperator fightOperator;

    /**
     * Double-checked locking on the volatile field builds the instance once; the context from the
     * first call is kept in static fields, and contexts passed on later calls are ignored.
     */
    public static FightOperator getInstance(Context context) {
        if (fightOperator == null) {
            synchronized (FightOperator.class) {
                if (fightOperator == null) {
                    mContext = context;
                    requestQueue = Volley.newRequestQueue(context);
                    fightOperator = new FightOperator();
                }
            }
        }
        return fightOperator;
    }
    @Override
    public void getUserRank(final String uid, final String gameid, final DEResponse<FightUserInfo, Exception> deresponse) {
        // The target address comes from the battle.client.url system property, falling back to a
        // fixed default when that property is unset.
        StringRequest postRequest = new StringRequest(Request.Method.POST, System.getProperty("battle.client.url", "http://client.example/clientapi/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JsonUtil jsonUtil = new JsonUtil();
                            FightUserInfo fightUserInfo = jsonUtil.jsonToObj(response, FightUserInfo.class);
                            deresponse.onSuccessful(fightUserInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            deresponse.onFailed(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deresponse.onFailed(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("model","ucenter");
                params.put("action","getuserrank");
                params.put("clientparams", ClientParamsUtils.getClientParams(mContext));
                params.put("uid", uid);
                params.put("gameid",gameid);
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley posts whatever getBody returns, so the parameters from getParams reach
                // the server only through this encoding.
                return com.CG.WlanGame.operator.FightOperator.getParamBody(getParams());
            }
        };
        requestQueue.add(postRequest);
    }
}
