/*
 * Shows the user's stored games in a grid, loaded from MyGameDao, and lets the user open details,
 * start, install or delete each one. Deleting goes through deleteGame, or first through the system
 * uninstall screen for an installed Android package. Cleanup removes the database row and files,
 * posts a GameDeleteEvent that this same fragment receives, and drops the entry from the adapter.
 * PackageReceiver repeats that cleanup for package-removed broadcasts, reaching the live fragment
 * through the static instance field. That field, the EventBus subscription and the download
 * receiver are all set up in onActivityCreated and torn down in onDestroy.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.BaseFragment;
import com.zenverex.bigeyes.app.ViewInject;
import com.zenverex.bigeyes.app.emulator.EmulatorFactory;
import com.zenverex.bigeyes.app.emulator.IEmulatorLauncher;
import com.zenverex.bigeyes.app.emulator.Utils;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.evnets.GameDeleteEvent;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.bigeyes.ui.adapters.CommonViewAdapter;
import com.zenverex.sdk.appstore.IAppOperator;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.sdk.utils.FileUtil;
import com.zenverex.sdk.utils.MyToast;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineGameFragment extends BaseFragment {
	@ViewInject(id = R.id.btnBack)
	private View btnBack;
	@ViewInject(id = R.id.btnOpt)
	private TextView btnOpt;
	@ViewInject(id = R.id.mGridView)
	private GridView mGridView;
	/**
	 * Created in initGridView and filled in init, so both must run before any event or broadcast
	 * touches it.
	 */
	private MineGameAdapter commonViewAdapter;
	private IAppOperator appOperator;
	private GameDownloadReceiver gameDownloadReceiver;
	/**
	 * Created in init, after the adapter exists; onEvent, deleteGame and both receivers read it.
	 */
	private MyGameDao myGameDao;
	/**
	 * Static handle so the static PackageReceiver can reach this fragment's DAO and list; while it
	 * is null that receiver does nothing.
	 */
	private static MineGameFragment instance;

	public static void start(BaseActivity activit) {
		activit.gotoCommonActivity(MineGameFragment.class,null);
	}

	@Override
	public int getContentViewResID() {
		return R.layout.fragment_mine;
	}
	
	@Subscribe
	public void onEvent(GameDeleteEvent event){
		// Locally added games all share game id "-1", so such an id cannot identify one entry.
		if("-1".equals(event.getId()))
			return;
		// EventBus delivers on the posting thread by default, so when deleteGame posts the event
		// this runs before deleteGame continues, and the DAO delete is repeated here by game id.
		myGameDao.deleteMyGame(event.getId());
		List<MyGame> all = this.commonViewAdapter.getAll();
		MyGame temp = null;
		// Only the first item with a matching game id is removed.
		for(MyGame game:all){
			if(game.getGameid().equals(event.getId())){
				temp = game;
				break;
			}
		}
		if(temp!=null)
			this.commonViewAdapter.remove(temp);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rows query install state while binding, so redrawing on resume updates the start button
		// after the user returns, e.g. from the system uninstall screen.
		if(commonViewAdapter!=null)
			commonViewAdapter.notifyDataSetChanged();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState, View rootView,
			BaseActivity activity) {
		// Undone in onDestroy; the calls below must keep their order because initGridView creates
		// the adapter that init fills.
		EventBus.getDefault().register(this);
		appOperator = new AppOperator(activity);
		instance = this;
		gameDownloadReceiver = new GameDownloadReceiver();
		// Any completed system download triggers a full reload through GameDownloadReceiver.
		getCurrentActivity().registerReceiver(gameDownloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
		initButtonAction();
		initGridView();
		init();
		Log.d("MineGameFragment", "oncreate");
	}
	private void init(){
		myGameDao = new MyGameDao(get());
		commonViewAdapter.addAll(myGameDao.getMyGameVR());
	}
	private void initButtonAction(){
		btnBack.setOnClickListener((v)->{
			finish(true);
		});
		btnOpt.setOnClickListener((v)->{
			commonViewAdapter.notifyEditChange();
			if(commonViewAdapter.getIsEdit()){
				btnOpt.setText(getString(R.string.cancel));
			}else{
				btnOpt.setText(getString(R.string.delete));
			}
		});	
	}
	private void initGridView(){
		commonViewAdapter = new MineGameAdapter(getActivity(),null);
		mGridView.setAdapter(commonViewAdapter);
	}
	
	private void delete(MyGame myGame){
        // An Android-type game that is still installed is handed to the system uninstall screen
        // and the method returns; the record and files are then cleaned up by PackageReceiver when
        // the removal broadcast arrives, if this fragment is still alive.
        if(myGame.getEmulatorType().toLowerCase().equals("android")){
            ApplicationInfo appInfo= Utils.getAppInfo(get(),myGame.getPackage_name());
            if(appInfo!=null){
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DELETE");
                intent.setData(Uri.parse("package:"+myGame.getPackage_name()));
                startActivity(intent);
                return;
            }else{
            	deleteGame(myGame);
            }
        }
        deleteGame(myGame);

	}
	
	private void deleteGame(MyGame myGame){
		// The event, file removal, list update and toast all depend on the DAO reporting at least
		// one removed row.
		int count = myGameDao.deleteMyGameByPath(myGame.getFilePath(),myGame.getFileName());
        if(count > 0) {
               EventBus.getDefault().post(new GameDeleteEvent(myGame.getGameid()));
               // Locally added games (id "-1") go through FileUtil.delAllFile on the combined
               // path; downloaded games have their single file deleted only if it exists.
               if(myGame.getGameid().equals("-1")){
                   FileUtil.delAllFile(myGame.getFilePath()+ File.separator+myGame.getFileName());
               }else{
                   File file = new File(myGame.getFilePath()+File.separator+myGame.getFileName());
                   if(file.exists()){
                       file.delete();
                   }
               }
               removeFromList(myGame);
               MyToast.showToast(get(),R.string.uninstall_success);
        }
	}

	private void removeFromList(MyGame myGame){
		// Local games all share game id "-1", so the entry is found by its path and file name.
		List<MyGame> all = commonViewAdapter.getAll();
		for(int i=0;i<all.size();i++){
			if(myGame.equals(all.get(i))){
				// Removing without refresh and then notifying once redraws the grid a single time,
				// even when no entry matched.
				commonViewAdapter.removeWithoutRefresh(i);
				break;
			}
		}
		commonViewAdapter.notifyDataSetChanged();
	}
	class MineGameAdapter extends CommonViewAdapter<MyGame>{
		/**
		 * When true, each row shows its delete overlay and taps on the row or its start button are
		 * ignored; toggled by the header button.
		 */
		private boolean isEdit = false;

		public MineGameAdapter(Context context, List<MyGame> data) {
			super(context, data);
		}
		
		public void notifyEditChange() {
			isEdit = !isEdit;
			this.notifyDataSetChanged();
		}
		
		public boolean getIsEdit(){
			return isEdit;
		}
		
		@Override
		public int getItemResource() {
			return R.layout.item_mine_game;
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewHolder holder, final MyGame t) {
			View rlEdit = holder.getView(R.id.rlEdit);
			if(isEdit){
				rlEdit.setVisibility(View.VISIBLE);
			}else{
				rlEdit.setVisibility(View.GONE);
			}
			convertView.setOnClickListener((v)->{
				if(!isEdit){
					GameDetailFragment.start((BaseActivity)context,t.getGameid());
				}
			});
			SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(R.id.imIcon);
			String url = t.getIcon();
			if(!url.contains("http://") && !url.contains("https://")){
				url = System.getProperty("img.url", "http://img.example")+url;
			}
			simpleDraweeView.setImageURI(Uri.parse(url));
			PackageInfo appInstalled = appOperator.isAppInstalled(t.getPackage_name());
			Button button = (Button) holder.getView(R.id.btnStart);
			// Default label, replaced by the install label only for an android-type game whose
			// package is not installed.
			button.setText(R.string.download_success);
			if(t.getEmulatorType().toLowerCase().equals("android") && appInstalled==null){//虚拟安卓未安装
				button.setText(R.string.btn_install);
			}
			TextView tvName = (TextView) holder.getView(R.id.tvName);
			tvName.setText(t.getGamename());
			TextView tvDesc = (TextView) holder.getView(R.id.tvDesc);
			// Size is parsed with Long.valueOf, so it must be a decimal string; the emulator type
			// is upper-cased and the formatted size has its spaces removed, giving text like
			// "NES|1.5MB".
			tvDesc.setText(t.getEmulatorType().toUpperCase()+"|"+Formatter.formatFileSize(get(),Long.valueOf(t.getSize())).replace(" ", ""));
			button.setOnClickListener((v)->{
                //start game
				if(!isEdit){
					IEmulatorLauncher iEmulatorLauncher = EmulatorFactory.crateInstance(get(),t,v);
					// When isGameExit() reports false, the launcher re-downloads instead of
					// starting.
					if(!iEmulatorLauncher.isGameExit()){
						iEmulatorLauncher.reDownload();
						return;
					}
					// In landscape the game starts at once; otherwise the activity shows a dialog
					// that receives the launcher.
					if(((BaseActivity)get()).getIsLandscape())
                        iEmulatorLauncher.startGame();
					else
						((BaseActivity)get()).showGlassWranFragmentDialog(iEmulatorLauncher);
				}
			});
			holder.getView(R.id.btnDelete).setOnClickListener((v)->{
				// Deletion runs only after the user confirms; the dialog cannot be dismissed with
				// back or an outside tap.
				new AlertDialog.Builder(getCurrentActivity())
                .setCancelable(false).
                setMessage(R.string.delete_local).
                setNegativeButton(R.string.cancel_running_download, null).
                setPositiveButton(R.string.ok, (DialogInterface di, int which)->{
                	MineGameFragment.this.delete(t);
                }).show();			
                });
			return convertView;
		}
	}
	public class GameDownloadReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The list is refilled from the DAO instead of patching single rows, so it
				// reflects whatever the download added.
				if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
					commonViewAdapter.clearWithNoRefresh();
					commonViewAdapter.addAll(myGameDao.getMyGameVR());
			}
		}
	}
	
	public static class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// Package broadcasts carry data like "package:<name>"; dropping the first 8 characters
			// leaves the package name.
			String packageName = intent.getDataString().substring(8);
			// Updates (EXTRA_REPLACING true) are skipped, and nothing happens when no fragment
			// instance is alive.
			if(action.equals(Intent.ACTION_PACKAGE_REMOVED) &&  null!=instance
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
                MyGame myGame = instance.myGameDao.getMyGameByPackageName(packageName);
                if(null == myGame) return;
                // Same cleanup as deleteGame, without the toast, for packages removed outside the
                // delete button.
                int count = instance.myGameDao.deleteMyGameByPath(myGame.getFilePath(),myGame.getFileName());
                if(count > 0) {
                    EventBus.getDefault().post(new GameDeleteEvent(myGame.getGameid()));
                    if(myGame.getGameid().equals("-1")){
                        FileUtil.delAllFile(myGame.getFilePath()+ File.separator+myGame.getFileName());
                    }else{
                        File file = new File(myGame.getFilePath()+File.separator+myGame.getFileName());
                        if(file.exists()){
                            file.delete();
                        }
                    }
                    instance.removeFromList(myGame);
                }
			}
		}
		
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cleared so PackageReceiver stops using this fragment once it is gone.
		instance = null;
		getCurrentActivity().unregisterReceiver(gameDownloadReceiver);
	}
}
