/*
 * Shows the home screen: a vertical list whose first row is a banner carousel with shortcut
 * buttons, followed by game rows, a platform row and one row per classification, plus a Bluetooth
 * status button. Home page data comes from API.getHomePageData, once when the activity is created
 * and again on each pull-to-refresh. Both callbacks store the result in homePageModel and push it
 * into the one MainPageAdapter. The header holder is kept on the fragment, so lifecycle methods
 * can start and stop the carousel and the banner image listener can size it. A broadcast receiver
 * re-reads the Bluetooth connection state and swaps the button's click target.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.powyin.scroll.widget.SwipeRefresh;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.BaseFragment;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.models.HomePageModel;
import com.zenverex.bigeyes.models.entitys.Banner;
import com.zenverex.bigeyes.models.entitys.Game;
import com.zenverex.bigeyes.ui.activitys.BlueTestActivity;
import com.zenverex.bigeyes.ui.activitys.WebViewActivity;
import com.zenverex.bigeyes.ui.adapters.CommonRecyclerViewAdapter;
import com.zenverex.bigeyes.ui.views.BlueStatusButton;
import com.zenverex.sdk.appstore.API;
import com.zenverex.util.BluetoochUtils;

import java.util.List;

/**
 * 主界面游戏Fragment
 */

public class MainGameFragment extends BaseFragment implements OnItemClickListener {

    /**
     * Its click listener is swapped by changeBlueStatus, and a scroll made while a finger is down
     * calls out() on it.
     */
    @ViewInject (id = R.id.btnBlueCheck)  BlueStatusButton btnBlueCheck;
    @ViewInject (id = R.id.mSwipeNest) SwipeRefresh mSwipeNest;
    @ViewInject (id = R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * One adapter shared by the initial load and the refresh. It is normally created empty in
     * onActivityCreated before any request, so the callbacks usually take the setData branch.
     */
    MainPageAdapter mainPageAdapter;

    /**
     * One-time hint shown the first time a connected device is seen; any touch on the fragment
     * hides it.
     */
    @ViewInject (id = R.id.connectHint) View vConnectHint;

    /**
     * Latest successful response, null until a load succeeds; onResume reads its banner count and
     * onItemClick reads its banner targets.
     */
    private HomePageModel homePageModel;

    /**
     * Kept outside the adapter so onResume, onPause and BannerImageHolderView can reach the
     * carousel; null until the header row is first created.
     */
    private MainPageAdapter.HeaderBannerHolder headerBannerHolder;

    /**
     * True between ACTION_DOWN and ACTION_UP. Only scrolling while the finger is down hides the
     * button, not movement that continues after release.
     */
    private boolean isOnTouch = false;

    /**
     * Used when no device is connected: opens the system Bluetooth settings screen.
     */
    private View.OnClickListener blueSettingClick = view -> {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    };

    /**
     * Used when a device is connected: opens BlueTestActivity, casting the host to BaseActivity.
     */
    private View.OnClickListener checkHandlerClick = view -> BlueTestActivity.start((BaseActivity)get());

    @Override
    public int getContentViewResID() {
        return R.layout.fragment_main_game;
    }

    /**
     * The adapter and layout manager are attached before the first request. While busy, the list
     * therefore shows four unbound rows, because the empty adapter counts four and binds nothing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, BaseActivity activity) {

        //设置下拉刷新主页数据
        mSwipeNest.setOnRefreshListener(new SwipeRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same request as the initial load, but completion is signalled with finishRefresh
                // instead of cancelBusyStatus.
                API.getHomePageData(get(), new HttpResponseCallback<HomePageModel>() {
                    @Override
                    public void onSuccessful(HomePageModel data) {
                        homePageModel = data;
                        // If no adapter exists yet, one is built with the data. Otherwise the data
                        // is swapped in and every row is rebound, which rebuilds each row's inner
                        // list.
                        if(mainPageAdapter == null){
                            mainPageAdapter = new MainPageAdapter(data);
                            mRecyclerView.setAdapter(mainPageAdapter);
                        } else {
                            mainPageAdapter.setData(data);
                            mainPageAdapter.notifyDataSetChanged();
                        }
                        // Called on both success and failure, so the refresh indicator is always
                        // ended.
                        mSwipeNest.finishRefresh();
                    }
                    @Override
                    public void onFailed(Exception exception, int status) {
                        mSwipeNest.finishRefresh();
                        Toast.makeText(get(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLoading() {

            }
        });
        // The refresh callback may already have built an adapter, so an empty one is made only
        // when none exists.
        if(mainPageAdapter == null){
            mainPageAdapter = new MainPageAdapter();
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(get()));
        mRecyclerView.setAdapter(mainPageAdapter);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerBoradcastReceiver();

        //进入主界面View状态为等待加载
        API.getHomePageData(get(), new HttpResponseCallback<HomePageModel>() {
            @Override
            public void onSuccessful(HomePageModel data) {
                homePageModel = data;
                if(mainPageAdapter == null){
                    mainPageAdapter = new MainPageAdapter(data);
                    mRecyclerView.setAdapter(mainPageAdapter);
                } else {
                    mainPageAdapter.setData(data);
                    mainPageAdapter.notifyDataSetChanged();
                }
                cancelBusyStatus();
            }

            @Override
            public void onFailed(Exception exception, int status) {
                cancelBusyStatus();
                Toast.makeText(get(), R.string.load_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // Shown after the request is issued; each callback clears it with cancelBusyStatus.
        showBusyStatus();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(isOnTouch){
                    btnBlueCheck.out();
                }
            }
        });
        // Each touch event reported by the base fragment first dismisses the connect hint, then
        // sets isOnTouch on DOWN and clears it on UP; MOVE leaves the flag unchanged.
        setTouchEventListener(motionEvent -> {
            if(vConnectHint.getVisibility() == View.VISIBLE){
                vConnectHint.setVisibility(View.GONE);
            }
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN ){
                isOnTouch = true;
            }
            if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                isOnTouch = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //恢复轮播并检测蓝牙状态
        if(headerBannerHolder != null){
            // Restarts the carousel stopped in onPause, at the same 3000 ms as bindingHeader. This
            // happens only once the header exists, data has loaded and there is more than one
            // banner.
            if(!headerBannerHolder.convenientBanner.isTurning()) {
                if(homePageModel != null){
                    if(homePageModel.getBanner().size() > 1) {
                        headerBannerHolder.convenientBanner.startTurning(3000);
                    }
                }
            }
        }
        // Bluetooth state can change while the fragment is paused, so it is re-read on every
        // resume as well as on each broadcast.
        changeBlueStatus();
    }

    /**
     * 检查蓝牙状态并更改检测按钮显示状态
     */
    private void changeBlueStatus() {
        // Both the button's look and its click target follow this single check.
        boolean connected = BluetoochUtils.getInstance().hasConnectedDevices();
        btnBlueCheck.setConnectStatus(connected);
        if(connected){
            boolean b = get().getSharedPreferences("blue", Context.MODE_PRIVATE).getBoolean("frist", true);
            // The "frist" flag in the "blue" preferences defaults to true. The hint therefore
            // appears at the first connected check, the flag is then written false, and later
            // connections never show it again.
            if(b){
                if(vConnectHint.getVisibility() == View.GONE){
                    vConnectHint.setVisibility(View.VISIBLE);
                }
                get().getSharedPreferences("blue", Context.MODE_PRIVATE).edit().putBoolean("frist", false).apply();
            }
             btnBlueCheck.setOnClickListener(checkHandlerClick);
        } else {
            btnBlueCheck.setOnClickListener(blueSettingClick);
        }
    }

    /**
     * Only forwards to changeBlueStatus; the intent's extras are ignored and the state is read
     * from BluetoochUtils instead.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changeBlueStatus();
        }
    };

    /**
     * ACTION_STATE_CHANGED fires when the Bluetooth adapter is switched on or off, not when a
     * single device connects.
     */
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        get().registerReceiver(stateChangeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        get().unregisterReceiver(stateChangeReceiver);
    }

    /**
     * Stops the carousel while the fragment is not resumed; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(headerBannerHolder != null){
            if(headerBannerHolder.convenientBanner.isTurning()) {
                headerBannerHolder.convenientBanner.stopTurning();
            }
        }
    }

    /**
     * Called with the clicked page index, because bindingHeader registers the fragment as the
     * carousel's OnItemClickListener.
     */
    @Override
    public void onItemClick(int position) {
        List<Banner> data = homePageModel.getBanner();
        // A position past the end of the banner list, or an empty list, does nothing.
        if(data.size() > 0 && position <= data.size() -1){
            Banner bannerEntry = data.get(position);
            // "game" passes the banner url to GameDetailFragment, and "url" passes information and
            // url to WebViewActivity; any other action type is ignored.
            switch (bannerEntry.getActiontype()) {
                case "game":
                    GameDetailFragment.start((BaseActivity)get(), bannerEntry.getUrl());
                    break;
                case "url":
                    WebViewActivity.start(get(), bannerEntry.getInformation(), bannerEntry.getUrl());
                    break;
            }

        }
    }

    /**
     * Rows are fixed by position: 0 is the header, 1 fine games, 2 new uploads, 3 platforms, and 4
     * onward one row per classification. Without data it still reports four rows but binds none of
     * them.
     */
    class MainPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int BANNER_VIEW_BINDING = -1;
        private static final int ITEM_VIEW_BINDING = 1;
        /**
         * ITEM_VIEW_BINDING and PLATFORM_BINGING also equal the row positions 1 and 2, which
         * bindingGridItem compares against for its more-button targets.
         */
        private static final int PLATFORM_BINGING = 2;

        HomePageModel data;
        /**
         * Makes bindingHeader set up pages, listeners and turning once per header holder; it is
         * reset whenever a fresh holder is inflated.
         */
        private boolean isInitBanner = false;

        public MainPageAdapter(){
        }

        public void setData(HomePageModel data) {
            this.data = data;
        }

        public MainPageAdapter(HomePageModel mainDataEntity) {
            this.data = mainDataEntity;
        }

        /**
         * Only positions 0 and 3 get their own type; all other rows, classification rows included,
         * share the grid item type.
         */
        @Override
        public int getItemViewType(int position) {
            int type = ITEM_VIEW_BINDING;
            switch (position) {
                case 0:
                    //顶部轮播图
                    type = BANNER_VIEW_BINDING;
                    break;
                case 3:
                    //游戏平台
                    type = PLATFORM_BINGING;
                    break;
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case BANNER_VIEW_BINDING:
                    // The header holder is kept on the fragment, so onResume, onPause and the
                    // banner image resize can reach the carousel. A new one is made when the kept
                    // view still belongs to a list.
                    if(headerBannerHolder == null || headerBannerHolder.itemView.getParent() != null) {
                        headerBannerHolder = new HeaderBannerHolder(LayoutInflater.from(get()).inflate(R.layout.main_page_header, null, false));
                        // A fresh holder has an empty carousel, so the next bind must run the full
                        // header setup again.
                        isInitBanner = false;
                    }
                   holder = headerBannerHolder;
                    break;
                case PLATFORM_BINGING:
                    holder = new GridItemHolder(LayoutInflater.from(get()).inflate(R.layout.item_platform_grid, null, false));
                    break;
                default:
                    holder = new GridItemHolder(LayoutInflater.from(get()).inflate(R.layout.item_gridview, null, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The casts below depend on onCreateViewHolder giving position 0 a HeaderBannerHolder
            // and every other position a GridItemHolder.
            if(null != data) {
                if (position == 0) {
                    bindingHeader((HeaderBannerHolder) viewHolder);
                } else {
                    List<Game> dataList = null;
                    String params = null;
                    String title = null;
                    switch (position) {
                        case 1:
                            dataList = data.getFinegames();
                            title = getString(R.string.fine_games);
                            break;
                        case 2:
                            dataList = data.getNewuploads();
                            title = getString(R.string.new_update);
                            break;
                    }
                    // Row 3 falls through with a null list and title; bindingGridItem uses the
                    // platform list for it. Only rows after 3 read a classification.
                    if (null == dataList && position > 3) {
                        List<HomePageModel.Classification> list = data.getClassification();
                        // getItemCount is classifications + 4, so this reduces to position - 4.
                        // With 3 classifications the count is 7, and position 5 gives |7 - 5 - 3|
                        // = 1, the second classification.
                        int offY = Math.abs(getItemCount() - position - list.size());
                        HomePageModel.Classification classification = list.get(offY);
                        dataList = classification.getApplist();
                        params = classification.getParams();
                        title = classification.getTitle();
                    }
                    bindingGridItem((GridItemHolder) viewHolder, dataList, position, params, title);
                }
            }
        }

        /**
         * childPosition is the adapter position; it picks game or platform content and the
         * more-button target.
         */
        private void bindingGridItem(GridItemHolder holder, List<Game> mList, int childPosition, String params, String title){
            // Forcing these visible on each bind means a row whose content or grid was GONE shows
            // again once bound.
            if(holder.itemContent.getVisibility() == View.GONE) {
                holder.itemContent.setVisibility(View.VISIBLE);
            }
            if(holder.gridView.getVisibility() == View.GONE) {
                holder.gridView.setVisibility(View.VISIBLE);
            }
            // A new layout manager and a new inner adapter are created on every bind, so a
            // recycled row never keeps an older list.
            holder.gridView.setLayoutManager(new LinearLayoutManager(get(), LinearLayoutManager.HORIZONTAL, false));
            // Null for row 3, which keeps whatever title its platform layout already has.
            if(title != null){
                holder.textView.setText(title);
            }

            // Game rows: each item opens GameDetailFragment with its game id and shows its icon
            // and name.
            if(childPosition != 3) {
                holder.gridView.setAdapter(new CommonRecyclerViewAdapter<Game, GameHolder>(
                        get(), mList, R.layout.item_game, GameHolder.class) {

                    @Override
                    public void onBindingViewHolder(GameHolder holder, int position) {
                        Game game = mList.get(position);
                        holder.simpleDraweeView.setOnClickListener(view -> GameDetailFragment.start((BaseActivity)MainGameFragment.this.get(), game.getGameid()));
                        holder.simpleDraweeView.setImageURI(Uri.parse(game.getIcon()));
                        holder.textView.setText(game.getGamename());
                    }
                });
            } else {
                // Platform row: items are read from the adapter's current data at bind time. A
                // click opens MoreDataFragment with the platform id turned into a string and the
                // platform name.
                holder.gridView.setAdapter(new CommonRecyclerViewAdapter<HomePageModel.GamePlatform, PlatformHolder>(
                        get(), data.getPlatformlist(), R.layout.item_platform, PlatformHolder.class){

                    @Override
                    public void onBindingViewHolder(PlatformHolder holder, int position) {
                        HomePageModel.GamePlatform gamePlatform = MainPageAdapter.this.data.getPlatformlist().get(position);
                        holder.imIcon.setImageURI(Uri.parse(gamePlatform.getPlt_icon_url()));
                        holder.itemView.setOnClickListener(view -> MoreDataFragment.start((BaseActivity)MainGameFragment.this.get(), null, gamePlatform.getPlt_id() + "", 0, null, gamePlatform.getPlt_name()));
                    }
                });
            }
            // Classification rows carry params and open MoreDataFragment with them. Otherwise row
            // 1 opens it with 1 as the fourth argument and row 2 with "new"; row 3 gets no
            // listener here.
            if(null != params){
                holder.tvMore.setOnClickListener(view -> MoreDataFragment.start((BaseActivity)get(), params, null, 0, null, title));
            } else if(ITEM_VIEW_BINDING == childPosition){
                holder.tvMore.setOnClickListener(view -> MoreDataFragment.start((BaseActivity)get(), null, null, 1, null, title));
            } else if(PLATFORM_BINGING == childPosition){
                holder.tvMore.setOnClickListener(view -> MoreDataFragment.start((BaseActivity)get(), null, null, 0, "new", title));
            }
        }

        /**
         * Later binds of the same holder, including after a refresh, leave the carousel pages as
         * first set, because isInitBanner stays true.
         */
        private void bindingHeader(HeaderBannerHolder holder) {
            if(!isInitBanner) {
                if(holder.itemView.getVisibility() == View.GONE) {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
                //点击跳转
                holder.btnEmulatorGame.setOnClickListener(view -> EmulatorGameFragment.start((BaseActivity)get()));
                holder.btnWorldGame.setOnClickListener(view -> WorldGameFragment.start((BaseActivity)get()));
                holder.btnARGame.setOnClickListener(view -> ARGameFragment.start((BaseActivity)get()));
                holder.convenientBanner.setPages(new CBViewHolderCreator<BannerImageHolderView>() {
                    @Override
                    public BannerImageHolderView createHolder() {
                        return new BannerImageHolderView();
                    }
                }, data.getBanner())
                        //设置指示器的方向居中
                        .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                // Page clicks go to the fragment's onItemClick, which reads banners from
                // homePageModel, not from this adapter's data.
                holder.convenientBanner.setOnItemClickListener(MainGameFragment.this);
                // 启动广播图轮播
                if (data.getBanner().size() > 1) {
                    // Pages turn every 3000 ms only with more than one banner; a single banner
                    // hides the indicator points instead.
                    holder.convenientBanner.startTurning(3000);
                } else {
                    holder.convenientBanner.setPointViewVisible(false);
                }

                isInitBanner = true;
            }
        }

        @Override
        public int getItemCount() {
            int size = 0;
            if(data != null && data.getClassification() != null){
                size = data.getClassification().size();
            }
            // Four fixed rows plus one per classification; a null model or a null classification
            // list gives exactly 4.
            return size + 4;
        }

        public class HeaderBannerHolder extends RecyclerView.ViewHolder {
            ConvenientBanner convenientBanner;
            View btnEmulatorGame;
            View btnWorldGame;
            View btnARGame;
            public HeaderBannerHolder(View itemView) {
                super(itemView);
                convenientBanner = (ConvenientBanner) itemView.findViewById(R.id.convenientBanner);
                btnEmulatorGame = itemView.findViewById(R.id.btnEmulatorGame);
                btnWorldGame = itemView.findViewById(R.id.btnWorldGame);
                btnARGame = itemView.findViewById(R.id.btnARGame);
            }
        }

        /**
         * Shared by the game, platform and classification rows: title, inner horizontal list,
         * content container and more button.
         */
        public class GridItemHolder extends RecyclerView.ViewHolder {
            TextView textView;
            RecyclerView gridView;
            View itemContent;
            View tvMore;
            public GridItemHolder(View view) {
                super(view);
                this.textView = (TextView) view.findViewById(R.id.itemTitle);
                this.gridView = (RecyclerView) view.findViewById(R.id.mGridView);
                this.itemContent = view.findViewById(R.id.itemContent);
                this.tvMore = view.findViewById(R.id.tvMore);
            }
        }
    }

    /**
     * createView supplies one SimpleDraweeView per page, and UpdateUI loads that banner's ad image
     * into it. Once the first image arrives, the whole carousel is sized from it.
     */
    public class BannerImageHolderView implements Holder<Banner> {
        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            // Kept in a field because UpdateUI sets the controller on this view, so createView
            // must run first for each holder.
            imageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.banner_image, null, false);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Banner data) {
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(data.getAd_img()))
                    .setControllerListener(new ControllerListener<ImageInfo>() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {

                        }

                        // Only the final image is handled; the other callbacks are empty, so a
                        // failed load leaves the carousel height unchanged.
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            int h = imageInfo.getHeight();
                            int w = imageInfo.getWidth();
                            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                            int width = metrics.widthPixels;
                            // Scales the image to the screen width, keeping its aspect ratio. A
                            // 720 x 360 image on a 1080 px wide screen gives 1080 / 720 x 360 =
                            // 540.
                            int height = (int) (((float) width / (float) w) * (float) h);
                            ViewGroup.LayoutParams layoutParams = headerBannerHolder.convenientBanner.getLayoutParams();
                            // Set only while the height is still zero or a negative match or wrap
                            // constant. The first image to finish therefore fixes the carousel
                            // height for all pages.
                            if (layoutParams.height <= 0){
                                layoutParams.height = height;
                                headerBannerHolder.convenientBanner.setLayoutParams(layoutParams);
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {

                        }

                        @Override
                        public void onRelease(String id) {

                        }
                    })
                    .build();
            imageView.setController(draweeController);
        }
    }

    /**
     * Passed by class to CommonRecyclerViewAdapter for game items; holds the icon and name views.
     */
    public static class GameHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView simpleDraweeView;
        public TextView textView;
        public GameHolder(View itemView) {
            super(itemView);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.imIcon);
            textView = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Passed by class to CommonRecyclerViewAdapter for platform items; only the icon is bound.
     */
    public static class PlatformHolder extends RecyclerView.ViewHolder {
        public ImageView imIcon;
        public PlatformHolder(View itemView) {
            super(itemView);
            imIcon = (ImageView) itemView.findViewById(R.id.imIcon);
        }
    }
}
