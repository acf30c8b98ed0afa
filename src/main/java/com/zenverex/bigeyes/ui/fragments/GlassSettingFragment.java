/*
 * Lets the user pick a glass setting from grouped options and shows a clickable banner carousel
 * above them. onActivityCreated wires the back button, fills the grid with one spinner per group
 * from GlassType.GLASS, shows the saved choice read through GlassUtils.getGlassKey, and requests
 * banners through API.getGlassSettingBanners. Picking a spinner option updates currentSelected,
 * the current-setting label and the saved value together. Banner data is kept in banners so clicks
 * and resume-time auto-turning can look it up, and each banner image resizes the carousel height
 * to fit the screen width.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.zenverex.bigeyes.GlassType;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.BaseFragment;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.models.entitys.Banner;
import com.zenverex.bigeyes.ui.activitys.WebViewActivity;
import com.zenverex.bigeyes.ui.views.spinner.MaterialSpinner;
import com.zenverex.sdk.appstore.API;
import com.zenverex.util.GlassUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 眼镜设置
 */

public class GlassSettingFragment extends BaseFragment implements OnItemClickListener{

    @ViewInject(id = R.id.btnBack)
    private View btnBack;

    @ViewInject(id = R.id.tvCurrentGlass)
    private TextView tvCurrentGlass;
    @ViewInject(id = R.id.mConvenientBanner)
    private ConvenientBanner convenientBanner;
    @ViewInject(id = R.id.mGridView)
    private GridView mGridView;

    /**
     * Copy of the last fetched banners; onItemClick indexes it by page position and onResume
     * checks its size before restarting auto-turn.
     */
    private List<Banner> banners = new ArrayList<>();

    public static void start(BaseActivity context) {
        context.gotoCommonActivity(GlassSettingFragment.class, null);
    }

    /**
     * The selection shown in tvCurrentGlass; stays null until initGridView fills it from saved
     * storage.
     */
    private GlassSelected currentSelected = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, BaseActivity activity) {
        initButtonAction();
        initGridView();
        API.getGlassSettingBanners(get(), new HttpResponseCallback<List<Banner>>() {
            @Override
            public void onSuccessful(List<Banner> data) {
                // Clearing first means a repeated success replaces the list instead of doubling
                // it.
                if(banners.size()>0) banners.clear();
                banners.addAll(data);
                initBannerView(data);
            }

            // Failures are ignored, leaving the carousel without pages.
            @Override
            public void onFailed(Exception e, int resultCode) {

            }
        });
        // Posted with a 100 ms delay, so the scroll view is reset to 0,0 only after the setup
        // calls above have run.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.mScrollView).scrollTo(0,0);
            }
        },100);
    }


    private void initBannerView(List<Banner> data) {
        convenientBanner.setPages(new CBViewHolderCreator<BannerImageHolderView>() {
            @Override
            public BannerImageHolderView createHolder() {
                return new BannerImageHolderView();
            }
        }, data)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        convenientBanner.setOnItemClickListener(this);
        // Auto-turning every 3000 ms and the page indicator are used only with two or more
        // banners; a single banner stays still with its dots hidden.
        if (data.size() > 1) {
            convenientBanner.startTurning(3000);
        } else {
            convenientBanner.setPointViewVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume restarts turning under the same more-than-one rule as initBannerView, and onPause
        // stops it, so the carousel does not advance while the fragment is paused.
        if (convenientBanner != null && banners.size() > 1) convenientBanner.startTurning(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (convenientBanner != null && convenientBanner.isTurning()) {
            convenientBanner.stopTurning();
        }
    }

    private void initButtonAction() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
    }

    private void initGridView() {
        final GlassTypeAdapter adapter = new GlassTypeAdapter();
        mGridView.setAdapter(adapter);
        // key[0] holds the saved value and key[1] the label, matching the value-then-key order
        // passed to saveGlassKey in the adapter.
        String[] key = GlassUtils.getGlassKey(get());
        // The null check keeps a selection already made in this instance if the grid is set up
        // again.
        if(currentSelected == null){
            currentSelected = new GlassSelected(key[1],key[0]);
        }
        tvCurrentGlass.setText(getString(R.string.current_setting) + currentSelected.key);
    }

    @Override
    public int getContentViewResID() {
        return R.layout.fragment_glasssetting;
    }


    private class GlassTypeAdapter extends BaseAdapter {

        /**
         * Group keys are copied to an array once at construction, fixing the grid's row order for
         * this adapter's lifetime.
         */
        Object[] keys = GlassType.GLASS.keySet().toArray();

        public GlassTypeAdapter() {
        }

        @Override
        public int getCount() {
            return keys.length;
        }

        @Override
        public Object getItem(int position) {
            return keys[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row's options are the inner map's keys, in that key set's iteration order; the
            // selected key's mapped value is what gets saved.
            final HashMap<String, String> map = GlassType.GLASS.get(keys[position]);
            final List<String> list = new ArrayList<>();
            Set<String> strings = map.keySet();
            list.addAll(strings);
            final View rootView = LayoutInflater.from(get()).inflate(R.layout.item_select_glass, null, false);

            MaterialSpinner spinner = (MaterialSpinner) rootView.findViewById(R.id.mMaterialSpinner);
            if (list.size() < 2) spinner.setCompoundDrawablesWithIntrinsicBoundsNull();
            spinner.setItems(list);
            spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    String key = list.get(position);
                    String value = map.get(key);
                    currentSelected = new GlassSelected(key, value);
                    tvCurrentGlass.setText(getString(R.string.current_setting) + key);
                    // Persists on each selection, so the choice is stored without a separate save
                    // step; value is passed before key.
                    GlassUtils.saveGlassKey(get(), currentSelected.value, currentSelected.key);
                    Toast.makeText(get(), getString(R.string.select_glass) + key, Toast.LENGTH_SHORT).show();
                }
            });

            return rootView;
        }
    }

    /**
     * Pairs the displayed option key with its mapped value.
     */
    private class GlassSelected {
        public String key;
        public String value;

        public GlassSelected(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Rejects positions past the end of banners; with 3 banners only positions 0 to 2 pass.
        if(banners.size()>0 && position <= banners.size()-1){
            Banner banner = banners.get(position);
            // Only "game" and "url" are handled: "game" hands the banner url to
            // GameDetailFragment.start, "url" opens WebViewActivity with the banner's information
            // and url; any other action type is ignored.
            switch (banner.getActiontype()){
                case "game":
                    GameDetailFragment.start((BaseActivity) get(), banner.getUrl());
                    break;
                case "url":
                    WebViewActivity.start(get(), banner.getInformation(), banner.getUrl());
                    break;
            }
        }
    }

    /**
     * Builds one carousel page per banner: createView inflates the drawee once per holder and
     * UpdateUI points it at the banner's ad_img address.
     */
    public class BannerImageHolderView implements Holder<Banner>{

        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            imageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.banner_image,null,false);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Banner data) {
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(data.getAd_img()))
                    .setControllerListener(new ControllerListener<ImageInfo>() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {

                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            // Scales the image to the screen width keeping its aspect ratio, e.g.
                            // a 750x300 image on a 1080-pixel-wide screen gives 1080 / 750 * 300 =
                            // 432 pixels.
                            int h = imageInfo.getHeight();
                            int w = imageInfo.getWidth();
                            int sw = getActivity().getResources().getDisplayMetrics().widthPixels;
                            int height = (int) ((float) sw / (float) w * (float) h);
                            ViewGroup.LayoutParams layoutParams = convenientBanner.getLayoutParams();
                            // Only a non-positive height is replaced, so the first image to finish
                            // fixes the carousel height and later pages leave it unchanged.
                            if (layoutParams.height <= 0) {
                                layoutParams.height = height;
                                convenientBanner.setLayoutParams(layoutParams);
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

            imageView.setController(controller);
        }
    }

}
