/*
 * Wraps the app-store server's HTTP endpoints as static methods. Each one builds a parameter set,
 * posts it asynchronously through the shared AsyncOkhttpClient and reports the outcome to a
 * HttpResponseCallback. Every server call except the update check starts from
 * getDefaultRequestParams, adds a model and action pair that selects the endpoint, and posts to
 * the URL from getRequestUrl. Most responses arrive wrapped with a status, message and data:
 * status 1 with non-null data reaches onSuccessful, and everything else reaches onFailed. The
 * public game-list methods all go through one private getGameList, which sends only the filters
 * that are set, and game details come from ObjectCacheManager when an entry exists.
 */
package com.zenverex.sdk.appstore;

import android.content.Context;
import android.text.TextUtils;

import com.zenverex.bigeyes.ObjectCacheManager;
import com.zenverex.bigeyes.app.net.AsyncOkhttpClient;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.app.net.RequestParams;
import com.zenverex.bigeyes.app.net.ResponseDataNullException;
import com.zenverex.bigeyes.app.net.handler.JsonResponseHandler;
import com.zenverex.bigeyes.models.FilterModel;
import com.zenverex.bigeyes.models.GameListModel;
import com.zenverex.bigeyes.models.HomePageModel;
import com.zenverex.bigeyes.models.entitys.Banner;
import com.zenverex.bigeyes.models.entitys.DownFilePath;
import com.zenverex.bigeyes.models.entitys.GameDetail;
import com.zenverex.bigeyes.models.entitys.HistoryVersion;
import com.zenverex.bigeyes.models.entitys.HotKey;
import com.zenverex.bigeyes.models.entitys.UpdateApk;
import com.zenverex.sdk.utils.LiushenUtil;
import com.zenverex.util.ClientParamsUtils;

import java.util.List;

public class API {


	/**
	 * Page size used by the list methods that take no explicit size; the public getGameList,
	 * getMoreGamelistByTag and getGameListByKeyWord all pass it as pagesize.
	 */
	public static final int DEFAULT_COUNT = 24;
    /**
     * 联网请求对应Url
     */
	public static String getRequestUrl() {
		// Reads the base endpoint from the appstore.url system property, so it can be replaced at
		// runtime, with the literal used only when the property is unset. Every post in this class
		// calls this per request rather than keeping the value.
		return System.getProperty("appstore.url", "https://client.appstore.example/clientapi/");
	}

    /**
     * Creates a fresh parameter set for each request, holding the current time in milliseconds
     * under _t and the client description from ClientParamsUtils under clientparams. Callers then
     * put model and action on top of it.
     */
    public static RequestParams getDefaultRequestParams(Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("_t", "" + System.currentTimeMillis());
        requestParams.add("clientparams", ClientParamsUtils.getClientParams(context));
        return requestParams;
    }

	/**
	 * 首页数据
	 */
	public static void getHomePageData(Context context, final HttpResponseCallback<HomePageModel> callback) {
        RequestParams requestParams = getDefaultRequestParams(context);
        requestParams.put("model", "appstore");
		requestParams.put("action", "homepage");
        // The body is parsed as a ResponseWrapper. onFailure covers transport or parse failures
        // with the HTTP status, while onSuccess must still check the server's own status field.
        AsyncOkhttpClient.getInstance(context).postAsync(getRequestUrl(), requestParams
                , new JsonResponseHandler<ResponseWrapper<HomePageModel>>() {

            @Override
            public void onFailure(int statusCode, Exception response) {
                callback.onFailed(response, statusCode);
            }

            @Override
            public void onSuccess(ResponseWrapper<HomePageModel> response) {
                int status = response.getStatus();
                // Server status 1 means success. Any other value is reported as a RuntimeException
                // carrying the server message, with that status passed where the HTTP code would
                // otherwise go.
                if (status != 1) {
                    callback.onFailed(new RuntimeException(response.getMsg()), status);
                } else {
                    HomePageModel content = response.getData();
                    // A success status without data is still treated as a failure, so a caller's
                    // onSuccessful never receives null.
                    if (content == null) {
                        callback.onFailed(new ResponseDataNullException(), status);
                    } else {
                        callback.onSuccessful(content);
                    }
                }
            }
        });
	}

	/**
	 * 游戏列表
	 * @param type  gametype
	 */
    public static void getGameList(Context context, int type, int page, int emulatorid
            , String platform_id, String categoryid, String mode_id, String orderby
            ,HttpResponseCallback<GameListModel> callback){
        // Fills the private overload with no recommendation flag, no keyword or tag, and the
        // default page size; type becomes gametype. For example, getGameList(ctx, 3, 2, 0, ...)
        // sends gametype 3, page 2 and pagesize 24, and omits emulatorid because it is 0.
        getGameList(context, 0, type, page, API.DEFAULT_COUNT, emulatorid, null, null, platform_id, categoryid, mode_id, orderby, callback);
    }



	/**
	 * 按标签获取更多游戏列表
     *
	 */
	public static void getMoreGamelistByTag(Context context, String tag_id, String platform_id, String orderby, int is_recommend,int page,HttpResponseCallback<GameListModel> callback){

        // is_recommend is forwarded unchanged, and the private overload turns any positive value
        // into 1 and drops zero or negative ones. gametype is 0 and no emulator filter is applied.
        getGameList(context, is_recommend, 0, page, API.DEFAULT_COUNT, 0, null, tag_id, platform_id, null, null, orderby, callback);
	}

    /**
     * VR界面 所有游戏
     *
     */
    public static void getWorldGameList(Context mContext, int page, int pageSize, HttpResponseCallback<GameListModel> callback) {
        // gametype 1 with the caller's page size and no other filters.
        getGameList(mContext, 0, 1, page, pageSize, 0, null, null, null, null, null, null, callback);
    }

	/**
	 * 按模拟器获取游戏列表
     */
    public static void getGameListByType(Context context, int page, int pageSize, int emulatorid, HttpResponseCallback<GameListModel> callback) {
        // gametype 2 plus the emulator id. An emulatorid of 0 or less is dropped, leaving a plain
        // gametype 2 list.
        getGameList(context, 0, 2, page, pageSize, emulatorid, null, null, null, null, null, null, callback);
    }

	/*============================游戏接口================================================*/
    /**
     * 按关键字和标签搜索游戏
     */
    public static void getGameListByKeyWord(Context context, int page, String keyword, String tag_id, HttpResponseCallback<GameListModel> callback) {
        // gametype 0 with keyword and tag; either one may be null or empty and is then left out of
        // the request.
        getGameList(context, 0, 0, page, API.DEFAULT_COUNT, 0, keyword, tag_id, null, null, null, null, callback);
    }

    /**
     * Single request builder behind all the public list methods. gametype, pagesize and page are
     * always sent. Integer filters are sent only when positive and string filters only when
     * non-null and non-empty, so passing 0 or null means "no filter" rather than filtering on that
     * value.
     */
    private static void getGameList(Context context,
                                    int is_recommend, int gametype, int page, int pagecount,
                                    int emulatortype, String keyword,
                                    String tag_id, String platform_id, String category_id, String mode_id, String orderby,
                                    final HttpResponseCallback<GameListModel> callback) {

        RequestParams requestParams = getDefaultRequestParams(context);
        requestParams.put("model", "appstore");
        requestParams.put("action", "gamelist");
        requestParams.put("gametype", gametype);
        requestParams.put("pagesize", pagecount);
        requestParams.put("page", page);
        // Any positive value is normalised, e.g. is_recommend 5 sends is_recommend=1.
        if (is_recommend > 0) {
            requestParams.put("is_recommend", 1);
        }
        if (!TextUtils.isEmpty(tag_id)) {
            requestParams.put("tag_id", tag_id);
        }
        if (emulatortype > 0) {
            requestParams.put("emulatorid", emulatortype);
        }
        if (!TextUtils.isEmpty(keyword)) {
            requestParams.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(platform_id)) {
            requestParams.put("platform_id", platform_id);
        }
        if (!TextUtils.isEmpty(category_id)){
            // The argument is category_id but the wire key is categoryid, matching the categoryid
            // argument of the public overload.
            requestParams.put("categoryid",category_id);
        }
        if (!TextUtils.isEmpty(mode_id)) {
            requestParams.put("mode_id", mode_id);
        }
        if (!TextUtils.isEmpty(orderby)) {
            requestParams.put("orderby", orderby);
        }
        AsyncOkhttpClient.getInstance(context).postAsync(getRequestUrl(), requestParams
                , new JsonResponseHandler<ResponseWrapper<GameListModel>>() {

            @Override
            public void onFailure(int statusCode, Exception response) {
                callback.onFailed(response, statusCode);
            }

            @Override
            public void onSuccess(ResponseWrapper<GameListModel> response) {
                int status = response.getStatus();
                if (status != 1) {
                    callback.onFailed(new RuntimeException(response.getMsg()), status);
                } else {
                    GameListModel content = response.getData();
                    if (content == null) {
                        callback.onFailed(new ResponseDataNullException(), status);
                    } else {
                        callback.onSuccessful(content);
                    }
                }
            }
        });
    }

    /**
     * 获取过滤条件接口
     * @param type  gametype
     */
    public static void getGameFilterTags(Context context, int type, final HttpResponseCallback<FilterModel> callback) {

        RequestParams requestParams = getDefaultRequestParams(context);
        requestParams.put("model", "appstore");
        requestParams.put("action", "gamelist_filter");
        // gametype is always sent here, even when it is 0.
        requestParams.put("gametype", type);
        AsyncOkhttpClient.getInstance(context).postAsync(getRequestUrl(), requestParams
                , new JsonResponseHandler<ResponseWrapper<FilterModel>>() {
            @Override
            public void onFailure(int statusCode, Exception response) {
                callback.onFailed(response, statusCode);
            }

            @Override
            public void onSuccess(ResponseWrapper<FilterModel> response) {
                int status = response.getStatus();
                if (status != 1) {
                    callback.onFailed(new RuntimeException(response.getMsg()), status);
                } else {
                    FilterModel content = response.getData();
                    if (content == null) {
                        callback.onFailed(new ResponseDataNullException(), status);
                    } else {
                        callback.onSuccessful(content);
                    }
                }
            }

        });
    }

	/**
	 * 显示游戏详细信息，优先使用缓存
	 *
	 * @param gameid
	 *            游戏的ID
     */
	public static void getGameDetail(final Context context, final String gameid, final HttpResponseCallback<GameDetail> callback) {

        RequestParams requestParams = getDefaultRequestParams(context);
		requestParams.put("model", "appstore");
		requestParams.put("action", "gamedetail");
        requestParams.put("gameid", gameid);

        // The game id doubles as the cache key. On a hit, the callback runs synchronously on the
        // calling thread before this method returns, and no request is made. The cast assumes
        // whatever is stored under that key is a GameDetail.
        GameDetail gameDetail = (GameDetail) ObjectCacheManager.get(context, gameid);
        if (gameDetail != null) {
            callback.onSuccessful(gameDetail);
            return;
        }

        AsyncOkhttpClient.getInstance(context).postAsync(getRequestUrl(), requestParams
                , new JsonResponseHandler<ResponseWrapper<GameDetail>>() {
            @Override
            public void onFailure(int statusCode, Exception response) {
                callback.onFailed(response, statusCode);
            }

            @Override
            public void onSuccess(ResponseWrapper<GameDetail> response) {
                int status = response.getStatus();
                if (status != 1) {
                    callback.onFailed(new RuntimeException(response.getMsg()), status);
                } else {
                    GameDetail content = response.getData();
                    if (content == null) {
                        callback.onFailed(new ResponseDataNullException(), status);
                    } else {
                        callback.onSuccessful(content);
                        // Saved only after a successful, non-null response and after the callback
                        // has run. Later calls for the same id then return the cached object
                        // without a request, because the cache is checked first.
                        ObjectCacheManager.save(context, content, gameid);
                    }
                }
            }

        });
	}

    /**
     * Fetches a game's version list under the gameversion action. An empty list still goes to
     * onSuccessful; only a missing list fails.
     */
    public static void getHistoryVersionList(Context context, String gameid
            , final HttpResponseCallback<List<HistoryVersion>> callback) {

        RequestParams requestParams = getDefaultRequestParams(context);
        requestParams.put("model", "appstore");
        requestParams.put("action", "gameversion");
        requestParams.put("gameid", gameid);

        AsyncOkhttpClient.getInstance(context).postAsync(getRequestUrl(), requestParams
                , new JsonResponseHandler<ResponseWrapper<List<HistoryVersion>>>() {
            @Override
            public void onFailure(int statusCode, Exception response) {
                callback.onFailed(response, statusCode);
            }

            @Override
            public void onSuccess(ResponseWrapper<List<HistoryVersion>> response) {
                int status = response.getStatus();
                if (status != 1) {
                    callback.onFailed(new RuntimeException(response.getMsg()), status);
                } else {
                    List<HistoryVersion> content = response.getData();
                    if (content == null) {
                        callback.onFailed(new ResponseDataNullException(), status);
                    } else {
                        callback.onSuccessful(content);
                    }
                }
            }

        });
    }

    /**
	 * 游戏下载安装需要参数接口
     */
	public static void getDownFilePath(Context context, String gameid, String version_id, final HttpResponseCallback<DownFilePath> callback){

        RequestParams requestParams = getDefaultRequestParams(context);
		// Unlike the other calls, this one uses model user rather than appstore.
		requestParams.put("model", "user");
		requestParams.put("action", "downfile");
		requestParams.put("gameid", gameid);
		// When version_id is null or empty it is omitted, so the request names only the game.
		if (!TextUtils.isEmpty(version_id)) {
            requestParams.put("version_id", version_id);
        }
		AsyncOkhttpClient.getInstance(context).postAsync(getRequestUrl(), requestParams,
                new JsonResponseHandler<DownFilePath>() {

            @Override
            public void onFailure(int statusCode, Exception response) {
                callback.onFailed(response, statusCode);
            }

            @Override
            public void onSuccess(DownFilePath response) {
                // The body is parsed straight into DownFilePath, which carries its own status and
                // message. There is therefore no data-null check, and on status 1 the whole object
                // is passed through.
                int status = response.getStatus();
                if (1 == status) {
                    callback.onSuccessful(response);
                } else {
                    callback.onFailed(new RuntimeException(response.getMsg()), status);
                }
            }
        });
	}

	/*============================================公共============================================*/
    /**
     * 获取热词
     */
    public static void getHotKeyWords(Context context, final HttpResponseCallback<List<HotKey>> callback) {
        RequestParams requestParams = getDefaultRequestParams(context);
        requestParams.put("model", "appstore");
        requestParams.put("action", "hotkeyword");
        AsyncOkhttpClient.getInstance(context).postAsync(getRequestUrl(), requestParams
                , new JsonResponseHandler<ResponseWrapper<List<HotKey>>>() {

            @Override
            public void onSuccess(ResponseWrapper<List<HotKey>> response) {
                int status = response.getStatus();
                if(status != 1) {
                    callback.onFailed(new RuntimeException(response.getMsg()), status);
                } else {
                    List<HotKey> content = response.getData();
                    if(content == null){
                        callback.onFailed(new ResponseDataNullException(), status);
                    } else {
                        callback.onSuccessful(content);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Exception response) {
                callback.onFailed(response, statusCode);
            }
        });
    }

	public static void getGlassSettingBanners(Context context, final HttpResponseCallback<List<Banner>> callback) {
        // Same as getBanners with ad_type gamedetailpicture.
        getBanners(context, "gamedetailpicture", callback);
    }

	/**
	 * type is sent as ad_type and selects which banner list the server returns.
	 */
	public static void getBanners(Context context, String type, final HttpResponseCallback<List<Banner>> callback) {
        RequestParams requestParams = getDefaultRequestParams(context);
        requestParams.put("model", "appstore");
        requestParams.put("action", "ad_list");
        requestParams.put("ad_type", type);

        AsyncOkhttpClient.getInstance(context).postAsync(getRequestUrl(), requestParams
                , new JsonResponseHandler<ResponseWrapper<List<Banner>>>() {

            @Override
            public void onFailure(int statusCode, Exception response) {
                callback.onFailed(response, statusCode);
            }

            @Override
            public void onSuccess(ResponseWrapper<List<Banner>> response) {
                int status = response.getStatus();
                if (status != 1) {
                    callback.onFailed(new RuntimeException(response.getMsg()), status);
                } else {
                    List<Banner> content = response.getData();
                    if (content == null) {
                        callback.onFailed(new ResponseDataNullException(), status);
                    } else {
                        callback.onSuccessful(content);
                    }
                }
            }
        });
    }

    /**
     * Separate from the app-store API. It builds its own parameters with no clientparams and no
     * model or action, and issues a GET to the appstore.update.url property with its own fallback.
     * It sends this package's version name, the channel, a fixed agreement value, a timestamp and
     * the language.
     */
    public static void checkUpdate(Context context, final HttpResponseCallback<UpdateApk> callback){
        RequestParams requestParams = new RequestParams();
        requestParams.put("ver", LiushenUtil.getVersionName(context, context.getPackageName()));
        requestParams.put("channel", ClientParamsUtils.getChannel(context));
        requestParams.put("agreement", "bigeyesVR");
        requestParams.put("_t", "" + System.currentTimeMillis());
        requestParams.put("language", ClientParamsUtils.getLanguage(context));
        AsyncOkhttpClient.getInstance(context).getAsync(System.getProperty("appstore.update.url", "https://updateapi.vendor.example/index.php"), requestParams
                , new JsonResponseHandler<UpdateApk>() {

            @Override
            public void onFailure(int statusCode, Exception response) {
                callback.onFailed(response, statusCode);
            }

            @Override
            public void onSuccess(UpdateApk response) {
                // No status or null check is done, so whatever UpdateApk the handler parses goes
                // to onSuccessful and callers must inspect it themselves.
                callback.onSuccessful(response);
            }

        });
    }
}
