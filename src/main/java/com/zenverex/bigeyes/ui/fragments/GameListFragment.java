/*
 * Shows a paged grid of games fetched through API.getGameList, filtered by a type and sort order
 * given through init plus filter values pushed in by onTagSelectedChange. The first load runs in
 * onActivityCreated, pull-to-refresh restarts at page 1, and scrolling to the end appends the next
 * page. All three paths share currentPageIndex: a page of 24 or more items advances it, while a
 * shorter page marks the list complete so no further load-more is offered. The filter fields start
 * as 0 and null until a tag change arrives.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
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
public class GameListFragment extends BaseFragment implements BaseGameListFragment.OnTagSelectedChangedListener {

    @ViewInject(id = R.id.mGridView)
    private GridView mGridView;
    @ViewInject(id = R.id.mSwipeRefresh)
    private SwipeRefresh mSwipeRefresh;

    private DownloadListAdapter mCommonViewAdapter;

    private int type;
    private String orderby;
    /**
     * Next page to request, starting at 1; it only moves forward after a full page, so a failed or
     * short request repeats the same index next time.
     */
    private int currentPageIndex = 1;

    /**
     * Guards loadMore so overlapping onLoading callbacks send one request at a time; both of its
     * callbacks clear it.
     */
    boolean isLoading = false;

    /**
     * Called by the host right after construction; without it the first request in
     * onActivityCreated goes out with type 0 and a null order.
     */
    public void init(int type, String order) {
        this.type = type;
        this.orderby = order;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the existing rows on return without fetching again.
        if (mCommonViewAdapter != null) mCommonViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, BaseActivity activity) {
        initGridView();
        API.getGameList(get(), type, currentPageIndex, emu, platform, category,mode ,orderby,
                new HttpResponseCallback<GameListModel>() {
                    @Override
                    public void onSuccessful(GameListModel data) {
                        if (data.getGamelist().size() < 1) {
                            Toast.makeText(get(), getString(R.string.nomore_data), Toast.LENGTH_SHORT).show();
                        }

                        // Replaces rather than appends, so page 1 never stacks on rows already
                        // shown.
                        mCommonViewAdapter.removeAllWithoutRefresh();
                        mCommonViewAdapter.addAll(data.getGamelist());
                        cancelBusyStatus();

                        // Example: 24 items moves the index from 1 to 2 for the next load-more; 10
                        // items leaves it at 1 and marks loading complete.
                        if (data.getGamelist().size() < 24) {
                            mSwipeRefresh.setIsLoadComplete(true);
                        } else {
                            currentPageIndex++;
                        }
                    }

                    @Override
                    public void onFailed(Exception e, int resultCode) {
                        cancelBusyStatus();
                        Toast.makeText(get(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // The busy indicator is cleared in both the success and failure callbacks through
        // cancelBusyStatus.
        showBusyStatus();
    }

    private void initGridView() {
        // Passes this fragment's hashCode and a null initial list; rows arrive later through
        // addAll.
        mCommonViewAdapter = new DownloadListAdapter(get(), null, hashCode());
        mGridView.setAdapter(mCommonViewAdapter);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }

            @Override
            public void onLoading() {
                loadMore();
            }
        });
    }

    private void doRefresh() {
        // Resets paging so the refresh fetches page 1 with the current filters and sort order.
        currentPageIndex = 1;

        API.getGameList(get(), type, currentPageIndex, emu, platform, category, mode, orderby,
                new HttpResponseCallback<GameListModel>() {
                    @Override
                    public void onSuccessful(GameListModel data) {
                        if (data.getGamelist().size() < 1) {
                            Toast.makeText(get(), getString(R.string.nomore_data), Toast.LENGTH_SHORT).show();
                        }

                        mCommonViewAdapter.removeAllWithoutRefresh();
                        mCommonViewAdapter.addAll(data.getGamelist());
                        // finishRefresh runs on both success and failure, so the pull indicator is
                        // closed either way.
                        mSwipeRefresh.finishRefresh();
                        if (data.getGamelist().size() < 24) {
                            mSwipeRefresh.setIsLoadComplete(true);
                        } else {
                            currentPageIndex++;
                        }
                    }

                    @Override
                    public void onFailed(Exception e, int resultCode) {
                        mSwipeRefresh.finishRefresh();
                        Toast.makeText(get(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            API.getGameList(get(), type, currentPageIndex, emu, platform, category, mode, orderby,
                    new HttpResponseCallback<GameListModel>() {
                        @Override
                        public void onSuccessful(GameListModel data) {
                            // Appends to the rows already shown; unlike the first load and
                            // refresh, an empty page shows no toast and simply marks the list
                            // complete.
                            mCommonViewAdapter.addAll(data.getGamelist());
                            mSwipeRefresh.hiddenLoadMore();

                            if (data.getGamelist().size() < 24) {
                                mSwipeRefresh.setIsLoadComplete(true);
                            } else {
                                currentPageIndex++;
                            }
                            isLoading = false;
                        }

                        @Override
                        public void onFailed(Exception e, int resultCode) {
                            mSwipeRefresh.hiddenLoadMore();
                            // On failure the index is not advanced, so the next load-more retries
                            // the same page.
                            isLoading = false;
                        }
                    }
            );
        }
    }


    @Override
    public int getContentViewResID() {
        return R.layout.fragment_gamelist;
    }


    //以下是筛选用的参数

    private int emu;
    private String category;
    private String platform;
    private String mode;

    @Override
    public void onTagSelectedChange(String emu,String category, String platform, String mode) {
        // An empty or null emu becomes 0; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        this.emu = TextUtils.isEmpty(emu) ? 0 : Integer.valueOf(emu);
        this.category=category;
        this.platform=platform;
        this.mode=mode;
        // Any filter change restarts from page 1 and replaces the grid contents.
        doRefresh();
    }
}
