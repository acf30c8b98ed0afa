/*
 * ListView adapter for Game entries that shows icon, name, category and size, plus a download
 * button whose state comes from NotifyManager's download status, adjusted by the installed
 * package's version. Mutators change the backing list, and all but the WithoutRefresh and
 * NoRefresh variants call notifyDataSetChanged. Each getView registers its ViewHolder with
 * NotifyManager as a progress listener under a tag built from the adapter hash and the position.
 * onProgress acts only when both the game id and the tag match the holder's current ones, so
 * updates carrying a game or tag the holder no longer shows are ignored.
 */
package com.zenverex.bigeyes.ui.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.models.entitys.Game;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.bigeyes.ui.fragments.GameDetailFragment;
import com.zenverex.bigeyes.ui.views.DownloadProgressButton;
import com.zenverex.bigeyes.unity.DownloadStatus;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.util.DownloadOperationUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
    protected Context context;
    protected List<Game> data;
    private Object currentContext;
    private AppOperator appOperator;
    private DownloadOperationUtils downloadOperationUtils;


    /**
     * A null list is replaced by a new empty ArrayList so getCount and the mutators work. A
     * non-null list is kept by reference, so changes made through the adapter also change the
     * caller's list. context1 is only passed on to NotifyManager when listeners are registered.
     */
    public DownloadListAdapter(Context context, List<Game> data, Object context1) {
        this.context = context;
        if (data == null) {
            data = new ArrayList<>();
        }
        this.data = data;
        currentContext = context1;
        this.downloadOperationUtils = new DownloadOperationUtils(context);
        appOperator = new AppOperator(context);
    }


    public void addAll(List<Game> data) {
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    public void add(Game data) {
        this.data.add(data);
        this.notifyDataSetChanged();
    }

    public void add(int index, Game data) {
        this.data.add(index, data);
        this.notifyDataSetChanged();
    }


    public void remove(Game t) {
        data.remove(t);
        this.notifyDataSetChanged();
    }

    public void remove(int index) {
        data.remove(index);
        this.notifyDataSetChanged();
    }
    /**
     * The WithoutRefresh methods skip notifyDataSetChanged, so the caller must notify afterwards
     * or the ListView keeps drawing rows from the old list.
     */
    public void removeWithoutRefresh(int index) {
        data.remove(index);
    }
    public void removeAllWithoutRefresh() {
        data.clear();
    }

    public void removeWithoutRefresh(Game t) {
        data.remove(t);
    }


    public boolean contains(Game data) {
        return this.data.contains(data);
    }


    public void clear() {
        data.clear();
        this.notifyDataSetChanged();
    }

    public void clearWithNoRefresh() {
        data.clear();
    }


    public List<Game> getAll() {
        return data;
    }

    public Game getData(int position) {
        return data.get(position);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns null for positions at or past the end instead of throwing, unlike getData, which
     * calls get directly. A negative position still throws.
     */
    @Override
    public Object getItem(int position) {
        if (position >= data.size()) {
            return null;
        } else {
            return data.get(position);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Each new row gets a ViewHolder stored as its tag, so a recycled convertView reuses its
        // looked-up views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_game, null, false);
            viewHolder = new ViewHolder();
            viewHolder.simpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.imIcon);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            viewHolder.mDownloadProgressButton = (DownloadProgressButton) convertView.findViewById(R.id.btnDownlaod);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Game game = data.get(position);
        DownloadStatus status = NotifyManager.getInstance().getDownloadStatus(game.getGameid());
        PackageInfo info=appOperator.isAppInstalled(game.getPackage_name());
        // 16 is the code used when NotifyManager has no status for this game. GameDownloadsAdapter
        // maps the same code to the downloadable label.
        int code = 16;
//        判断下载状态
        if (status != null) {
            code = status.status;
        }
        // Applies only to games whose emulator short name is android and that have a package name.
        // If the app is installed with a lower versionCode than the game's version_code (for
        // example installed 3, listed 5), the code becomes 666. If it is not installed and the
        // status is 14, the code becomes 17, which GameDownloadsAdapter labels as install.
        if ("android".equalsIgnoreCase(game.getEmulatorshortname())&&!TextUtils.isEmpty(game.getPackage_name())) {
            if(info!=null){
                // 检查安装版本
                int ver=info.versionCode;
                int sver=game.getVersion_code();
                if(sver>ver){
                    code=666;
                }
            }else if(status!=null&&status.status==14){
                code=17;
            }
        }
        // An existing status object from NotifyManager is changed in place, not copied, so its
        // status field now holds the adjusted code.
        if (status == null) {
            status = new DownloadStatus(game.getGameid(), 0, 0, 0, code);
        }else{
            status.status=code;
        }
        viewHolder.simpleDraweeView.setImageURI(Uri.parse(game.getIcon()));
        // The listeners are recreated on every bind so they capture this position's game. The row
        // click casts context to BaseActivity and fails if the adapter was built with another kind
        // of Context.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameDetailFragment.start((BaseActivity) context, game.getGameid());
            }
        });

        viewHolder.tvName.setText(game.getGamename());
        viewHolder.tvDesc.setText(game.getGamecategory() + "|" + game.getSize() + "M");
        viewHolder.mDownloadProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOperationUtils.doAction(game, v);
            }
        });
        viewHolder.game = game;
        // Example: an adapter hash of 1234 at position 3 gives the tag "1234_3". The holder keeps
        // this tag so onProgress can reject calls meant for an earlier binding.
        String tag = this.hashCode() + "_" + position;
        viewHolder.tag = tag;
        // Draws the current state right away, before registering, so the button is correct even
        // before any progress callback arrives.
        viewHolder.initByDownloadStatus(status);
        NotifyManager.getInstance().registerDownloadProgressListener(currentContext, game.getGameid(), tag, viewHolder);
        return convertView;
    }


    class ViewHolder implements NotifyManager.DownloadProgressListener {
        SimpleDraweeView simpleDraweeView;
        TextView tvName;
        TextView tvDesc;
        DownloadProgressButton mDownloadProgressButton;
        public Game game;
        public Object tag;


        public ViewHolder() {
        }

        public void initByDownloadStatus(DownloadStatus status) {
            onProgress(status.gameId, tag, status.currentBytes, status.totalBytes, status.speed, status.status);
        }


        @Override
        public void onProgress(String gameId, Object tagobj, long bytesSoFar, long totalSize, int speed, int status) {
            // Progress is a percentage: 0 when nothing has been read or the total is -1 (unknown).
            // Otherwise bytesSoFar is multiplied by 100 as a long before dividing, so 512 of 2048
            // bytes gives 25.
            if (gameId.equals(game.getGameid()) && tagobj.equals(tag)) {
                int progress = 0;
                if (bytesSoFar != 0) {
                    if (totalSize == -1) {
                        progress = 0;
                    } else {
                        progress = (int) (bytesSoFar * 100L / totalSize);
                    }
                }
                mDownloadProgressButton.downloadStatusChange(status, progress);
            }
        }
    }

}
