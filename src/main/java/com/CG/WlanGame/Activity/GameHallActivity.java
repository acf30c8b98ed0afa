/*
 * Shows the list of game rooms, and lets the player create a room or join one. A loading dialog
 * stays up until the login reply arrives. On success a timer asks the business center for the room
 * list every two seconds while the screen is resumed. Each reply reaches
 * RefreshRoomListViewCallBack through the base class handler, and the grid adapter redraws from
 * the shared roomlist. Tapping a room's icon either refuses, enters at once, or opens a password
 * dialog. Create and join requests go to the business center, and their results come back through
 * the same handler callbacks.
 */
package com.CG.WlanGame.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.CG.WlanGame.R;
import com.CG.WlanGame.business.GameHall;
import com.CG.WlanGame.common.Common;
import com.zenverex.emu.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class GameHallActivity extends GameHallActivityBase
{

	/* create room dialog */
	private Dialog mCreateRoomDialog;
	private EditText mPwdEdit;
	private EditText mNameEdit;
	private TextView mTitleT;
	private TextView mPwdT;
	
	/* join room dialog */
	private Dialog mJoinRoomDialog;
	private EditText mJPwdEdit;
	private TextView mNameT;
	private TextView mJTitleT;
	
	private CheckBox mOpenCheck;
	private ImageView mOkI;
	
	private GridView roomGrid;
	private RoomAdapter mRoomAdapter;
	private AlertDialog connectdialog = null;
	/**
	 * The timer runs freshTask on its own background thread, not the UI thread; onDestroy cancels
	 * it and sets it to null.
	 */
	Timer freshRoomListTimer = new Timer();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wg_gamehall);
		// Shown at once and dismissed by LoginSucessCallBack. Because setContentView has already
		// run, the base class's requestWindowFeature call came earlier, as that method requires.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(R.string.loading);
		connectdialog = b.show();
		roomGrid = (GridView) this.findViewById(R.id.room_gird);
	}
	@Override
	public void LoginSucessCallBack(int errCode)
	{
		// Dismissed for both success and failure; for a non-zero code the base handler shows the
		// login warning after this returns.
		connectdialog.dismiss();

		if(errCode == 0)
		{
			// First poll after 100 ms, then one every 2000 ms for the life of the timer.
			freshRoomListTimer.schedule(freshTask,100,2000);
		}
	}
	
	TimerTask freshTask = new TimerTask()
	{

		@Override
		public void run()
		{
			// isActive follows onResume/onPause, so polls are skipped while paused, but the timer
			// keeps firing.
			if(isActive)
			{
				Common.getBusinessCenter().GetRoomList(Common.getBusinessCenter().getGameID());
			}
		}
	};
	@Override
	public void RefreshRoomListViewCallBack()
	{
    	if(isActive)
    	{
	    	// The adapter is built on the first list reply; later replies hand over the business
	    	// center's current list reference and redraw.
	    	if(mRoomAdapter == null)
	    	{
	    		mRoomAdapter = new RoomAdapter(Common.getBusinessCenter().roomlist);
	    		roomGrid.setAdapter(mRoomAdapter);
	    	}else
	    	{
	    		mRoomAdapter.notifyDataSetChanged(Common.getBusinessCenter().roomlist);
	    	}
	    	((TextView)this.findViewById(R.id.all_online_text)).setText(getString(R.string.online_count, Common.getBusinessCenter().onlineCount));
    	}
	}


	@Override
	public void OnEnterRoomByIDCallBack(int result)
	{
		// mOkI exists only once the join dialog has been built; re-enabling it lets the user retry
		// after a failed attempt.
		if(mJoinRoomDialog != null )
		{
			mOkI.setEnabled(true);
		}

		// Only result 0 closes the dialog. Codes 1 to 3 each show their own toast, and any other
		// non-zero code just leaves the dialog open.
		if (result == 0) {
			if(mJoinRoomDialog != null )
			{
				if(mJoinRoomDialog.isShowing())
				{
					mJoinRoomDialog.dismiss();
				}
			}
		}
		if (result == 1) {
			Toast.makeText(this, R.string.wg_string_enterroomfail_1, Toast.LENGTH_LONG ).show();
		} else if (result == 2) {
			Toast.makeText(this, R.string.wg_string_enterroomfail_2, Toast.LENGTH_LONG ).show();
		} else if (result == 3) {
			Toast.makeText(this, R.string.wg_string_enterroomfail_3, Toast.LENGTH_LONG ).show();
		}
	}

	@Override
	public void onQuickJoinRoomCallBack() {
		// Runs 500 ms after a child activity returns RESULT_FOR_QUICKJOIN; the null view is never
		// read.
		onQuickJoinRoom(null);
	}
	
	public void onCreateRoom(View v)
	{
		showCreateRoomDialog();
	}

	public void onQuickJoinRoom(View v) {
		try {

			// Room ID 0 and an empty ticket are passed as they stand; the reply comes back through
			// OnEnterRoomByIDCallBack.
			int RoomID = 0;
			String ticket = "";
			Common.getBusinessCenter().EnterRoomByID(RoomID, ticket);
		} catch (Exception e) {

			e.printStackTrace();
			Toast.makeText(this, R.string.wg_string_roomidillegal, Toast.LENGTH_LONG).show();

		}
	}

	private void onJoinRoom(int roomId,String ticket) {
		try {
			Common.getBusinessCenter().EnterRoomByID(roomId, ticket);
		} catch (Exception e) {

			e.printStackTrace();
			Toast.makeText(this, R.string.wg_string_roomidillegal, Toast.LENGTH_LONG).show();

		}
		
	}
	
	/**
	 * Static, so the value is shared by every instance of this screen and read from the timer
	 * thread.
	 */
	private static boolean isActive;

	@Override
	public void onResume()
	{
		super.onResume();
		isActive = true;
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		isActive= false;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(connectdialog != null && connectdialog.isShowing())
		{
			connectdialog.dismiss();
		}
		if(mCreateRoomDialog!= null && mCreateRoomDialog.isShowing())
		{
			mCreateRoomDialog.dismiss();
		}
		if(mJoinRoomDialog!= null && mJoinRoomDialog.isShowing())
		{
			mJoinRoomDialog.dismiss();
		}
		if(freshRoomListTimer != null)
		{
			freshRoomListTimer.cancel();
			freshRoomListTimer = null;
		}
	}
	
	private void showCreateRoomDialog(){
		// The dialog and its views are built once and reused; later calls only show it again. The
		// title and checkbox are reset on every open.
		if(mCreateRoomDialog == null)
		{
			mCreateRoomDialog = new Dialog(this,R.style.mine_dialog);
			mCreateRoomDialog.setCanceledOnTouchOutside(false);
			View contentView=LayoutInflater.from(this).inflate(R.layout.pop_create_room_input, null);
			mCreateRoomDialog.setContentView(contentView);
			mCreateRoomDialog.show();
			contentView.findViewById(R.id.ok).setOnClickListener(mCreateListener);
			contentView.findViewById(R.id.cancel).setOnClickListener(mCreateListener);
			
			mOpenCheck = (CheckBox) contentView.findViewById(R.id.check);
			mPwdEdit = (EditText) contentView.findViewById(R.id.pwd_edit);
			mNameEdit = (EditText) contentView.findViewById(R.id.name_edit);
			
			mTitleT = (TextView) contentView.findViewById(R.id.title_text);
			mPwdT = (TextView) contentView.findViewById(R.id.pwd_text);
			
			// The checkbox controls the password row; INVISIBLE keeps the row's space so the
			// dialog layout does not jump.
			mOpenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						mPwdT.setVisibility(View.VISIBLE);
						mPwdEdit.setVisibility(View.VISIBLE);
					}else
					{
						mPwdEdit.setVisibility(View.INVISIBLE);
						mPwdT.setVisibility(View.INVISIBLE);
					}
					
				}
			});

		}else
		{
			mCreateRoomDialog.show();
		}
		mTitleT.setText(getString(R.string.room_create));
		// Unchecking on each open hides the password row through the listener. If the box was
		// already unchecked, the row is already hidden.
		mOpenCheck.setChecked(false);
	}
	
	protected final View.OnClickListener mCreateListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			final int id = v.getId();
			if(id == R.id.ok)
			{
				// A room name is required before anything else is checked.
				if(TextUtils.isEmpty(mNameEdit.getText().toString()))
				{
					ToastUtil.poShort(GameHallActivity.this, R.string.room_name_not_null);
					
				}else 
				{	
					String ticket;
					// Unchecked means an empty ticket. Checked needs a password that is not blank
					// once trimmed, but the untrimmed text is what gets sent.
					if (!mOpenCheck.isChecked()) {
						ticket = "";
					}
					else if (TextUtils.isEmpty(mPwdEdit.getText().toString().trim())) {
						ToastUtil.poShort(GameHallActivity.this, R.string.room_pwd_not_null);
						return;
					} else {
						ticket = mPwdEdit.getText().toString();
					}
					
					String roomName = mNameEdit.getText().toString();
					// The limit counts encoded bytes, not characters. Under UTF-8, the Android
					// default, five CJK characters (15 bytes) pass and six (18 bytes) fail.
					if (roomName.getBytes().length>15) {
						Toast.makeText(self, R.string.room_name_too_long, Toast.LENGTH_LONG ).show();
					} else {
						// The dialog closes and the password clears before the request goes out.
						// The reply arrives as GAME_UIWARNING_CREATEROOMACK, which only toasts
						// when arg1 > 0.
						mCreateRoomDialog.dismiss();
						mPwdEdit.setText("");
						Log.e("netplay", "ticket :" + ticket);
						Common.getBusinessCenter().CreateRoom(roomName, ticket);
					}	
					
				}
			}
			if(id == R.id.cancel)
			{
				if(mCreateRoomDialog!= null && mCreateRoomDialog.isShowing())
				{
					mCreateRoomDialog.dismiss();
				}
			}
			
		}
	};
	
	private void showJoinRoomDialog(GameHall.RoomItem room){
		// Built once like the create dialog; mOkI is assigned only here, which is why other code
		// checks mJoinRoomDialog before touching it.
		if(mJoinRoomDialog == null)
		{
			mJoinRoomDialog = new Dialog(this,R.style.mine_dialog);
			mJoinRoomDialog.setCanceledOnTouchOutside(false);
			View contentView=LayoutInflater.from(this).inflate(R.layout.pop_join_room_input, null);
			mJoinRoomDialog.setContentView(contentView);
			mJoinRoomDialog.show();
			
			mOkI = (ImageView) contentView.findViewById(R.id.ok);
			mOkI.setOnClickListener(mJoinListener);
			contentView.findViewById(R.id.cancel).setOnClickListener(mJoinListener);
			mJPwdEdit = (EditText) contentView.findViewById(R.id.pwd_edit);
			
			mNameT = (TextView) contentView.findViewById(R.id.name_text);
			mJTitleT = (TextView) contentView.findViewById(R.id.title_text);

		}else
		{
			mJoinRoomDialog.show();
		}
		// The chosen room rides on the OK button's tag so the shared mJoinListener knows which
		// room to join; it is replaced on every show.
		mOkI.setTag(room);
		// The title is the room_name string followed directly by the numeric room id.
		mJTitleT.setText(getString(R.string.room_name)+room.roomId);
		mNameT.setText(room.name);
	}
	
	protected final View.OnClickListener mJoinListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			final int id = v.getId();

			if(id == R.id.ok)
			{
				GameHall.RoomItem room =(GameHall.RoomItem)mOkI.getTag();
				// The password must be non-blank after trimming; the untrimmed text is what is
				// sent.
				if(TextUtils.isEmpty(mJPwdEdit.getText().toString().trim()))
				{
					ToastUtil.poShort(GameHallActivity.this, R.string.hint_input_pwd);

				}else 
				{
					// Disabled to stop repeat taps until OnEnterRoomByIDCallBack turns it back on.
					mOkI.setEnabled(false);
					onJoinRoom(room.roomId, mJPwdEdit.getText().toString());
				}
			}
			if(id == R.id.cancel)
			{
				if(mJoinRoomDialog!= null && mJoinRoomDialog.isShowing())
				{
					mJoinRoomDialog.dismiss();
				}
			}
		}
	};
	
	class RoomAdapter extends BaseAdapter
	{
		/**
		 * Index 0 is used for rooms in status 2, index 1 for unencrypted rooms, and index 2 for
		 * encrypted rooms.
		 */
		private int[] imgArray = new int[]{R.drawable.battle_content_button_list_get,R.drawable.battle_content_button_list_join,R.drawable.battle_content_button_list_join1};
		private List<GameHall.RoomItem> mRoomlist = new ArrayList<GameHall.RoomItem>();
		
		public RoomAdapter(List<GameHall.RoomItem> roomlist)
		{
			// Keeps the caller's list reference, so getCount and getItem read the business
			// center's list directly.
			mRoomlist = roomlist;
		}
		
		/**
		 * Overload that swaps in the new list reference before asking the grid to redraw.
		 */
		public void notifyDataSetChanged(List<GameHall.RoomItem> roomlist)
		{
			mRoomlist = roomlist;
			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public Object getItem(int position) {
			
			return mRoomlist.get(position);
		}

		@Override
		public int getCount() {
			
			return mRoomlist.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A recycled row already carries its Holder in the tag, so lookups only happen when a
			// row is first inflated.
			if(convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(GameHallActivity.this).inflate(R.layout.item_grid_room, null);
				holder.posT = (TextView) convertView.findViewById(R.id.pos_text);
				holder.titleT = (TextView) convertView.findViewById(R.id.title_text);
				holder.ownT = (TextView) convertView.findViewById(R.id.own_text);
				holder.onlineT = (TextView) convertView.findViewById(R.id.online_text);
				holder.joninI = (ImageView) convertView.findViewById(R.id.join_image);
				convertView.setTag(holder);
			}else
			{
				holder = (Holder) convertView.getTag();
			}
			
			makeItem(holder,position);
			return convertView;
		}
		
		private void makeItem(Holder holder,final int position)
		{
			GameHall.RoomItem item = mRoomlist.get(position);
			holder.posT.setText(""+item.roomId);
			holder.titleT.setText(item.name);
			holder.ownT.setText(getString(R.string.owner)+item.owner);
			// Counts are cast to int for display, giving for example 3/4.
			holder.onlineT.setText((int)item.players+"/"+(int)item.maxplayers);
	        if(item.roomStatus==2)
	        {
				holder.joninI.setImageResource(imgArray[0]);
	        }else if(!item.encrypted)
	        {
	        	holder.joninI.setImageResource(imgArray[1]);
	        }
	        else
	        {
	        	holder.joninI.setImageResource(imgArray[2]);  
	        }
	        // A fresh listener on each bind. It looks the room up by position at click time, so it
	        // reads whatever list the adapter holds then.
	        holder.joninI.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					GameHall.RoomItem room = mRoomlist.get(position);
					// Entries that are null or have a room id of 0 or less are ignored.
					if(room != null && room.roomId>0)
					{
						// Status 2 refuses with a toast. Status 1 without encryption enters
						// directly with an empty ticket. Any other case, encrypted or another
						// status, asks for a password.
						if (room.roomStatus == 2) {
							Toast.makeText(self,R.string.room_gameing, Toast.LENGTH_LONG).show();
						}else if(room.roomStatus ==1&&!room.encrypted)
						{
							Log.e("netplay","EnterRoomByID:"+ room.roomId);
							Common.getBusinessCenter().EnterRoomByID(room.roomId, "");
						}else
						{
							showJoinRoomDialog(room);
						}
					}
					
				}
			});
		}
		class Holder
		{
			TextView posT;
			TextView titleT;
			TextView ownT;
			TextView onlineT;
			ImageView joninI;
		}
		
	}

}
