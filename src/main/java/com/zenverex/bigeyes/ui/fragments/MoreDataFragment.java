/*
 * Shows a paged grid of games filtered by the tag, platform, recommendation flag and sort order
 * passed to start, fetched through API.getMoreGamelistByTag. The first page loads in
 * onActivityCreated. Pull-to-refresh reloads page 1 and replaces the items, while the load-more
 * gesture appends the page at currentPageIndex. In all three paths a page shorter than 24 items
 * marks the list complete, and a full page advances the shared currentPageIndex.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.powyin.scroll.widget.SwipeRefresh;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.BaseFragment;
import com.zenverex.bigeyes.app.DownloadInject;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.models.GameListModel;
import com.zenverex.bigeyes.ui.adapters.DownloadListAdapter;
import com.zenverex.sdk.appstore.API;

@DownloadInject
public class MoreDataFragment extends BaseFragment{
	@ViewInject(id = R.id.btnBack)
	private View btnBack;
	@ViewInject(id = R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(id = R.id.mSwipeRefresh)
	private SwipeRefresh mSwipeRefresh;
	@ViewInject(id = R.id.mGridView)
	private GridView mGridView;
	private DownloadListAdapter mCommonViewAdapter;
	/**
	 * Next page to request; starts at 1 and advances only after a full 24-item page.
	 */
	private int currentPageIndex = 1;
	private String tag;
	private String pla;
	private int isrecommend;
	private String orderby;
	/**
	 * The arguments are read back by the same keys in onActivityCreated.
	 */
	public static void start(BaseActivity context,String tag,String pla,int isrecommend,String orderby,String title) {
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("title", title);
		bundle.putString("pla", pla);
		bundle.putInt("isrecommend", isrecommend);
		bundle.putString("orderby", orderby);
		context.gotoCommonActivity(MoreDataFragment.class, bundle);
	}
	/**
	 * Reduces a query-like tag to one value by cutting everything from the first & and then
	 * dropping everything up to and including the first =. For example, "type=rpg&x=1" becomes
	 * "type=rpg" and then "rpg". A tag with neither character is returned unchanged.
	 */
	private String processTag(String tag){
		if(tag.contains("&")||tag.contains("=")){
			
			
			if(tag.contains("&")){
				tag = tag.substring(0, tag.indexOf("&"));
			}
			if(tag.contains("=")){
				tag = tag.substring(tag.indexOf("=")+1, tag.length());
			}
			
		}
		
		return tag;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState, View rootView,
			BaseActivity activity) {
		tag = getArguments().getString("tag");
		// Null or empty tags skip processTag.
		if(!TextUtils.isEmpty(tag)){
			tag = processTag(tag);
		}
		pla = getArguments().getString("pla");
		isrecommend = getArguments().getInt("isrecommend");
		orderby = getArguments().getString("orderby");
		String title = getArguments().getString("title");
		tvTitle.setText(title);
		initButtonActions();
		initGridView();
		API.getMoreGamelistByTag(get(), tag, pla, orderby, isrecommend, currentPageIndex, new HttpResponseCallback<GameListModel>(){
			@Override
			public void onSuccessful(GameListModel data) {
				// An empty first page only adds a toast; the adapter still receives the empty
				// list.
				if(data.getGamelist().size()<1){
					Toast.makeText(get(), getString(R.string.nomore_data), Toast.LENGTH_SHORT).show();
				}
				mCommonViewAdapter.addAll(data.getGamelist());
				cancelBusyStatus();
				// Example: 24 items means more may exist, so the next load asks for page 2; 10
				// items ends loading.
				if (data.getGamelist().size() < 24)
					mSwipeRefresh.setIsLoadComplete(true);
				else {
					currentPageIndex++;
				}
			}
			@Override
			public void onFailed(Exception exception, int code) {
				Toast.makeText(get(), R.string.load_failed, Toast.LENGTH_SHORT).show();
				cancelBusyStatus();
			}});
		// The busy status is shown after the request is issued and cleared by either callback.
		showBusyStatus();
	}
	/**
	 * Keeps loadMore to one page request in flight; both callbacks reset it.
	 */
	boolean isLoading = false;

	private void loadMore() {
		if(isLoading){ // 标志锁
			return ;
		}else{
			isLoading = true ;
		}
		API.getMoreGamelistByTag(get(), tag, pla, orderby, isrecommend, currentPageIndex, new HttpResponseCallback<GameListModel>(){
			@Override
			public void onSuccessful(GameListModel data) {
				mCommonViewAdapter.addAll(data.getGamelist());
				mSwipeRefresh.hiddenLoadMore();
				if (data.getGamelist().size() < 24)
					mSwipeRefresh.setIsLoadComplete(true);
				else {
					currentPageIndex++;
				}
				isLoading = false;
			}
			@Override
			public void onFailed(Exception exception, int code) {
				mSwipeRefresh.hiddenLoadMore();
				isLoading = false;
			}});
	}
	private void initGridView(){
		mCommonViewAdapter = new DownloadListAdapter(get(),null,this.hashCode());
		mGridView.setAdapter(mCommonViewAdapter);
		mSwipeRefresh.setOnRefreshListener(new SwipeRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				// Always requests page 1; currentPageIndex is reset only on success, so a failed
				// refresh keeps the old paging position.
				API.getMoreGamelistByTag(get(), tag, pla, orderby, isrecommend, 1, new HttpResponseCallback<GameListModel>(){
					@Override
					public void onSuccessful(GameListModel data) {
						currentPageIndex = 1;
						if(data.getGamelist().size()<1){
							Toast.makeText(get(), getString(R.string.nomore_data), Toast.LENGTH_SHORT).show();
						}
						// Replaces rather than appends, so refreshed data does not duplicate
						// existing rows.
						mCommonViewAdapter.removeAllWithoutRefresh();
						mCommonViewAdapter.addAll(data.getGamelist());
						mSwipeRefresh.finishRefresh();
						if (data.getGamelist().size() < 24)
							mSwipeRefresh.setIsLoadComplete(true);
						else {
							currentPageIndex++;
						}
					}
					@Override
					public void onFailed(Exception exception, int code) {
						mSwipeRefresh.finishRefresh();
						Toast.makeText(get(), R.string.load_failed, Toast.LENGTH_SHORT).show();
					}});				
			}

			@Override
			public void onLoading() {
				loadMore();
			}
		});
	}
	private void initButtonActions() {
		btnBack.setOnClickListener((v)->{
			finish(true);
		});
	}
	@Override
	public int getContentViewResID() {
		return R.layout.fragment_more_game;
	}

}
