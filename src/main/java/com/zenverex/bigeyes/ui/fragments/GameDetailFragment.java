/*
 * Shows a game's detail page. It reads a game id from the fragment arguments, fetches the detail
 * over the network, and on success fills the header, tags, info rows, stats line, modes,
 * description, screenshot banner and download button from the returned object; on failure it swaps
 * the content for a retry panel. The fetched object is kept in a field that the video, share and
 * history-version handlers read, and these do nothing until a load has succeeded. The download
 * button's state is rebuilt from the notify manager's download status and the installed package on
 * every resume. The banner auto-turns while the fragment is resumed and stops on pause.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.BaseFragment;
import com.zenverex.bigeyes.app.DownloadInject;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.models.entitys.GameDetail;
import com.zenverex.bigeyes.models.entitys.Mode;
import com.zenverex.bigeyes.models.entitys.Tag;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.bigeyes.ui.activitys.WebViewActivity;
import com.zenverex.bigeyes.ui.video.VideoPlayActivity;
import com.zenverex.bigeyes.ui.views.DownloadProgressButton;
import com.zenverex.bigeyes.ui.views.DownloadProgressListener;
import com.zenverex.bigeyes.ui.views.ExpandableTextView;
import com.zenverex.bigeyes.ui.views.FlowLayout;
import com.zenverex.bigeyes.unity.DownloadStatus;
import com.zenverex.sdk.appstore.API;
import com.zenverex.sdk.appstore.IAppOperator;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.util.DownloadOperationUtils;
import com.zenverex.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields marked ViewInject name their layout view ids. onActivityCreated sets listeners on several
 * of them straight away, so they are expected to be set by then.
 */
@DownloadInject
public class GameDetailFragment extends BaseFragment {

    @ViewInject(id = R.id.btnBack)
    private View btnBack;
    @ViewInject(id = R.id.btnShare)
    private View btnShare;
    @ViewInject(id = R.id.mConvenientBanner)
    private ConvenientBanner convenientBanner;
    @ViewInject(id = R.id.imIcon)
    private SimpleDraweeView mSimpleDraweeView;
    /**
     * slContent and lyLoadfailed are shown as alternatives: the content after a successful load,
     * the failure panel with btnRefresh after a failed one.
     */
    @ViewInject(id = R.id.slContent)
    private View slContent;
    @ViewInject(id = R.id.lyLoadfailed)
    private View lyLoadfailed;
    @ViewInject(id = R.id.btnRefresh)
    private View btnRefresh;
    @ViewInject(id = R.id.tvName)
    private TextView tvName;
    @ViewInject(id = R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(id = R.id.tvComment)
    private TextView tvComment;
    @ViewInject(id = R.id.tvLunguage)
    private TextView tvLunguage;
    @ViewInject(id = R.id.btnEvaluate)
    private View btnEvaluate;
    @ViewInject(id = R.id.btnDownlaod)
    private DownloadProgressButton btnDownlaod;
    @ViewInject(id = R.id.mFlowLayout)
    private FlowLayout mFlowLayout;
    @ViewInject(id = R.id.flModes)
    private LinearLayout flModes;
    @ViewInject(id = R.id.flTags)
    private FlowLayout flTags;
    @ViewInject(id = R.id.descLayout)
    private View descLayout;
    @ViewInject(id = R.id.versionLayout)
    private View versionLayout;
    @ViewInject(id = R.id.expand_text_view)
    private ExpandableTextView tvDesc;
    @ViewInject(id = R.id.expand_text_update)
    private ExpandableTextView expand_text_update;
    @ViewInject(id = R.id.btnHistoryVersion)
    View btnHistoryVersion;
    @ViewInject(id = R.id.othersLayout)
    private LinearLayout othersLayout;

    /**
     * Null until the first successful load; every click handler that reads it checks for null
     * first or is only attached by init.
     */
    private GameDetail data;
    private DownloadOperationUtils downloadOperationUtils;
    private IAppOperator appOperator;

    /**
     * Parallel to names: infos[i] is the field name looked up on the detail object and names[i] is
     * its label, so both arrays must keep the same length and order. For example, index 6 pairs
     * "version" with R.string.current_version.
     */
    private String[] infos = {"dev_name", "opt_name", "plt_name", "emulatorshortname", "category", "updatetime", "version"};
    private int[] names = {R.string.dev_name, R.string.opt_name, R.string.plt_name, R.string.emulatorshortname, R.string.category, R.string.updatetime, R.string.current_version};


    /**
     * Puts the id under the key "gameId", which is the key loadData reads back, and opens this
     * fragment through the activity's common host.
     */
    public static void start(BaseActivity context, String gameId) {
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        context.gotoCommonActivity(GameDetailFragment.class, bundle);
    }

    /**
     * An inner class rather than a static one, so that UpdateUI can read the fragment's data field
     * to decide on the video overlay.
     */
    public class BannerImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<String>{

        private SimpleDraweeView imageView;

        private View imVideo;

        @Override
        public View createView(Context context) {
            View layout = LayoutInflater.from(context).inflate(R.layout.game_detail_banner_image, null, false);

            imageView = (SimpleDraweeView) layout.findViewById(R.id.mSimpleDraweeView);
            imVideo = layout.findViewById(R.id.imVideo);
            return layout;
        }

        @Override
        public void UpdateUI(Context context, final int position, String s) {
            // Only page 0 gets the play overlay, and only when a video url exists. The else branch
            // resets the overlay, so a holder bound to any other position, or to a game without
            // video, never shows it.
            if(position == 0 && !TextUtils.isEmpty(data.getVideo_url())){
                imVideo.setVisibility(View.VISIBLE);
                imVideo.setOnClickListener(onClickListener);
            }else{
                imVideo.setVisibility(View.GONE);
            }
            imageView.setImageURI(Uri.parse(s));
        }
    }

    /**
     * Shared by the banner's play overlay. It checks data and the url again before launching the
     * player with the game name and video url.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(data == null)
                return;
            if(!TextUtils.isEmpty(data.getVideo_url()))
                VideoPlayActivity.start(get(), data.getGamename(), data.getVideo_url());
        }
    };

    /**
     * The download helper and app operator are created before loading starts because init calls
     * initDownloadButton, which uses both once the response arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, BaseActivity currentActivity) {
        downloadOperationUtils = new DownloadOperationUtils(get());
        appOperator = new AppOperator(currentActivity);
        initButtonActions();
        loadData();
    }

    /**
     * With a missing or empty id nothing happens: no busy indicator is shown and neither panel is
     * toggled.
     */
    private void loadData(){
        String gameId = getArguments().getString("gameId");
        if(!TextUtils.isEmpty(gameId)){
            showBusyStatus();
            API.getGameDetail(get(), gameId, new HttpResponseCallback<GameDetail>() {
                @Override
                public void onSuccessful(GameDetail data) {
                    // Each callback switches one panel on and the other off, then clears the busy
                    // indicator that was shown before the request, so the indicator ends on
                    // success and on failure alike.
                    if(slContent.getVisibility() == View.GONE)
                        slContent.setVisibility(View.VISIBLE);
                    if(lyLoadfailed.getVisibility() == View.VISIBLE)
                        lyLoadfailed.setVisibility(View.GONE);
                    init(data);
                    cancelBusyStatus();
                }

                @Override
                public void onFailed(Exception e, int responseCode) {
                    if(slContent.getVisibility() == View.VISIBLE)
                        slContent.setVisibility(View.GONE);
                    if(lyLoadfailed.getVisibility() == View.GONE)
                        lyLoadfailed.setVisibility(View.VISIBLE);
                    cancelBusyStatus();
                }
            });
        }
    }

    /**
     * Adds one inflated label/value row to othersLayout for each entry in infos whose value is a
     * non-empty string, then hides the whole block if it ended up nearly empty.
     */
    private void initOthers(GameDetail data){
        //dev_name	开发商	Txt
//        opt_name	运营商/发行	Txt
//        plt_name	游戏平台	Txt
//        category	游戏分类	Txt
//        emulatorshortname  模拟器类型
//        updatetime    更新时间
//        version 版本号
        for(int i = 0; i< infos.length; i++){
            // Any exception while reading a field, including a non-String value failing the cast,
            // skips only that row; the loop goes on with the next name.
            try {
                String value = (String) getValueFromFiledName(data,infos[i]);

                if(!TextUtils.isEmpty(value)){
                    View item = LayoutInflater.from(get()).inflate(R.layout.detail_other_item, null, false);
                    TextView tvName = (TextView) item.findViewById(R.id.tvName);
                    TextView tvValue = (TextView) item.findViewById(R.id.tvValue);
                    tvName.setText(names[i]);
                    tvValue.setText(value);
                    othersLayout.addView(item);
                }
            }catch (Exception e){}

        }
        // The count includes any children already in the layout. With one row or none the block is
        // hidden; with two or more it is shown.
        if(othersLayout.getChildCount() < 2)
            othersLayout.setVisibility(View.GONE);
        else
            othersLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the detail for the click handlers and fills each section. Each optional section is
     * hidden when its source is null or empty, and is otherwise shown and filled.
     */
    private void init(GameDetail data){
        this.data = data;

        if(!TextUtils.isEmpty(data.getEvaluate_url())){
            btnEvaluate.setVisibility(View.VISIBLE);
            // The lambda captures the parameter, so it opens this response's evaluation url with
            // the evaluation title.
            btnEvaluate.setOnClickListener(v -> WebViewActivity.start(get(), getString(R.string.lhj_evaluate), data.getEvaluate_url()));
        }else{
            btnEvaluate.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.getReview())){
            tvComment.setVisibility(View.VISIBLE);
            // The prefix and the review are coloured separately. With a prefix of length 3,
            // characters 0 to 2 take the first colour and 3 to the end take the second. Exclusive
            // spans keep text inserted at either edge from taking either colour.
            String prex = getString(R.string.lhj_comment);
            String content = prex + data.getReview();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFB6D9E5), 0, prex.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF8DA9B2), prex.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvComment.setText(spannableStringBuilder);
        }else{
            tvComment.setVisibility(View.GONE);
        }

        // A null tag list and an empty one both hide the tag area.
        if(data.getTag_node() != null){
            if(data.getTag_node().size()>0){
                flTags.setVisibility(View.VISIBLE);
                for(int i = 0; i< data.getTag_node().size(); i++){
                    Tag tag = data.getTag_node().get(i);
                    View mode = LayoutInflater.from(get()).inflate(R.layout.tag_text, null, false);
                    TextView tvTag = (TextView) mode.findViewById(R.id.tvTag);
                    tvTag.setText(tag.getTag_name());
                    // Tapping a tag opens the search screen with the tag's name, a true flag and
                    // the tag's id.
                    tvTag.setOnClickListener(v -> SearchFragment.start((BaseActivity) get(), tag.getTag_name(),true, tag.getTag_id()));
                    flTags.addView(mode);
                }
            }else{
                flTags.setVisibility(View.GONE);
            }
        }else{
            flTags.setVisibility(View.GONE);
        }


        if(!TextUtils.isEmpty(data.getVersion_desc())){
            versionLayout.setVisibility(View.VISIBLE);
            expand_text_update.setText(data.getVersion_desc());
        }else{
            versionLayout.setVisibility(View.GONE);
        }

        tvTitle.setText(data.getGamename());
        mSimpleDraweeView.setImageURI(Uri.parse(data.getIcon()));
        tvName.setText(data.getGamename());
        tvLunguage.setText(data.getLanguage());

        initOthers(data);



        List<String> items = new ArrayList<>();
        // The stats line always holds the formatted download count followed by the hot label. The
        // size gets an "M" suffix and is added only when present. Every item after the first is
        // prefixed with " | ", so with size "35" the second view reads " | 35M".
        String hot = NumberFormatter.formate(data.getDownloadcount()) + getString(R.string.hot);
        items.add(hot);
        String size = TextUtils.isEmpty(data.getSize()) ? null :  data.getSize() + "M";
        if(size != null)
            items.add(size);
        for(int i = 0 ; i< items.size(); i++){
            String text = items.get(i);
            if(i != 0)
                text = " | " + text;
            TextView textView = new TextView(get());
            textView.setTextSize(12);
            textView.setText(text);
            textView.setTextColor(0xFF8DA9B2);
            mFlowLayout.addView(textView);
        }

        // Each mode shows its icon; tapping it shows the mode's description in a short toast. A
        // null or empty list hides the row.
        if(data.getMode_node() != null){
            if(data.getMode_node().size()>0){
                // 适用模式
                flModes.setVisibility(View.VISIBLE);
                for(int i = 0; i< data.getMode_node().size(); i++){
                    Mode mode = data.getMode_node().get(i);
                    View view = LayoutInflater.from(get()).inflate(R.layout.mode_node, null, false);
                    SimpleDraweeView simpleDraweeView= (SimpleDraweeView) view.findViewById(R.id.mSimpleDraweeView);
                    simpleDraweeView.setImageURI(Uri.parse(mode.getMode_icon_url()));
                    flModes.addView(view);
                    view.setOnClickListener((v) -> Toast.makeText(get(), mode.getMode_desc(), Toast.LENGTH_SHORT).show());
                }
            }else{
                flModes.setVisibility(View.GONE);
            }
        }else{
            flModes.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.getGamedesc())){
            descLayout.setVisibility(View.VISIBLE);
            tvDesc.setText(data.getGamedesc());
        }else{
            descLayout.setVisibility(View.GONE);
        }

        // Without screenshots the banner is not set up at all.
        if(data.getScreens() != null && data.getScreens().size()>0)
            initBannerView(data.getScreens());

        initDownloadButton(data);
    }

    /**
     * Works out a status code, writes it into the game's download record, and binds a progress
     * listener to the button. The default is 16 when no record exists, otherwise the record's
     * status. Only for an android-emulator game with a package name: if the package is installed
     * and the offered version_code is higher (for example 12 against an installed 10), the status
     * becomes 666; if it is not installed and the record's status is 14, it becomes 17.
     */
    private void initDownloadButton(GameDetail data){
        DownloadStatus ds = NotifyManager.getInstance().getDownloadStatus(data.getGameid());
        PackageInfo pi = appOperator.isAppInstalled(data.getPackage_name());
        int status = 16;
        if(ds != null){
            status = ds.status;
        }
        if ("android".equalsIgnoreCase(data.getEmulatorshortname()) &&!TextUtils.isEmpty(data.getPackage_name())) {
            if (pi != null) {
                // installed version is older than the one offered
                if (data.getVersion_code() > pi.versionCode) {
                    status = 666;
                }
            }else if(ds != null && ds.status == 14){
                status = 17;
            }
        }

        // A missing record is created with zero sizes and the chosen status; an existing record is
        // changed in place.
        if(ds == null)
            ds = new DownloadStatus(data.getGameid(),0L, 0L,0, status);
        else
            ds.status = status;

        // The key joins this fragment instance's hash with the game id, so listeners from
        // different screens showing the same game get different keys.
        String downloadListenerKey = GameDetailFragment.this.hashCode() + "_" + data.getGameid();
        DownloadProgressListener downloadProgressListener = new DownloadProgressListener(btnDownlaod, ds, downloadListenerKey, data.getGameid());
        downloadProgressListener.initByDownloadStatus();
        NotifyManager.getInstance().registerDownloadProgressListener(GameDetailFragment.this.hashCode(), data.getGameid(), downloadListenerKey, downloadProgressListener);

        btnDownlaod.setOnClickListener((v) -> downloadOperationUtils.doAction(data, v));
    }


    /**
     * Sets up the pages with the two indicator images centred. With more than one image the banner
     * turns every 3000 ms; with a single image the indicator dots are hidden instead.
     */
    private void initBannerView(List<String> images){
        convenientBanner.setPages(new CBViewHolderCreator<BannerImageHolderView>() {
            @Override
            public BannerImageHolderView createHolder() {
                return new BannerImageHolderView();
            }
        },images)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator,R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        if(images.size() > 1){
            convenientBanner.startTurning(3000);
        }else{
            convenientBanner.setPointViewVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts turning under the same more-than-one-screenshot condition used in
        // initBannerView, because onPause stops it.
        if(convenientBanner != null && data != null && data.getScreens() != null && data.getScreens().size() > 1){
            convenientBanner.startTurning(3000);
        }
        // Rebuilds the download button so that it shows progress or installs that happened while
        // the fragment was paused.
        if(data != null)
            initDownloadButton(data);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        if(convenientBanner != null && convenientBanner.isTurning())
            convenientBanner.stopTurning();
    }

    /**
     * Wires the header and panel buttons once. Share and history depend on data and do nothing
     * before a successful load.
     */
    private void initButtonActions(){
        btnBack.setOnClickListener(v -> this.finish(true));
        btnShare.setOnClickListener(v -> {
            if(data != null){
                ShareSDK.initSDK(get());
                OnekeyShare oks = new OnekeyShare();
                // Adds a custom entry to the share panel that copies the share url to the
                // clipboard and confirms with a long toast.
                oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.mipmap.pop_share_logo_link), getString(R.string.copy_link), (view1) -> {
                    ClipboardManager cm = (ClipboardManager)get().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null,data.getShare_url()));
                    Toast.makeText(get(), getString(R.string.copy_link_hint), Toast.LENGTH_LONG).show();
                });
                oks.disableSSOWhenAuthorize();
                oks.setTitle(getString(R.string.shared_title));
                oks.setText(data.getShare_content());
                oks.setImageUrl(data.getIcon());
                oks.setUrl(data.getShare_url());
                oks.setTitleUrl(data.getShare_url());

                oks.show(get());
            }
        });

        // Opens the version history with the game's id, icon, name, current version code and
        // package name.
        btnHistoryVersion.setOnClickListener((v) -> { if(data != null) HistoryVersionFragment.start((BaseActivity) get(), data.getGameid(), data.getIcon(), data.getGamename(), data.getVersion_code(), data.getPackage_name()); });

        // Retrying runs the same load again; its callbacks switch the panels back.
        btnRefresh.setOnClickListener((v) -> loadData());
    }

    /**
     * The layout whose ids the ViewInject fields refer to.
     */
    @Override
    public int getContentViewResID() {
        return R.layout.fragment_detail;
    }

}
