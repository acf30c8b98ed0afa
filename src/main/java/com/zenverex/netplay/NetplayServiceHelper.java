/*
 * Binds the given Context to two services, each addressed by intent action inside the app's own
 * package. One is an emulator-side service picked by the emulator type, and the other is a netplay
 * service bound for every type. The constructor starts binding at once, but the proxies and bound
 * flags are filled in only later, when Android calls the connection callbacks, so both getters
 * return null until then. The requested flags record which bindService calls were made, so Unbind
 * releases only those, and doBind can bind again afterwards.
 */
package com.zenverex.netplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class NetplayServiceHelper {

	public static final String EXTRA_EMU_TYPE = "EmuType";
	public static final String EMU_TYPE_FC       = "FC";
	public static final String EMU_TYPE_SFC      = "SFC";
	public static final String EMU_TYPE_MD       = "MD";
	public static final String EMU_TYPE_MAME     = "MAME";
	public static final String EMU_TYPE_MAME_ADV = "MAMEPlus";
	/**
	 * The FBA type's value is "ARCADE", and only this value makes doBind bind the Fba emulator
	 * service.
	 */
	public static final String EMU_TYPE_FBA		 = "ARCADE"; 
	public static final String EMU_TYPE_GBA		 = "GBA";
	public static final String EMU_TYPE_GBC		 = "GBC";
	/**
	 * NES is an alias for "FC", so it passes doBind's FC check and binds the HappyEmu service.
	 */
	public static final String EMU_TYPE_NES = EMU_TYPE_FC;	
	public static final String EMU_TYPE_N64 = "N64";
	public static final String EMU_TYPE_PSP = "PSP";
	public static final String EMU_TYPE_PCE = "PCE";
	public static final String EMU_TYPE_WSC = "WSC";
	public static final String EMU_TYPE_DC  = "DC";
	public static final String EMU_TYPE_NDS = "NDS";
	public static final String EMU_TYPE_NGP = "NGP";
	public static final String EMU_TYPE_PS1 = "PS";
    public static final String EMU_TYPE_SATURN     = "SATURN";
	public static final String EMU_TYPE_ONS  = "ONS";
	
	/**
	 * These strings are used as intent actions rather than class names, and doBind restricts each
	 * to the app's package. They are public and not final, so they can be reassigned before a
	 * bind.
	 */
	public static String NetPlayServiceName = "com.zenverex.netplay.NetPlayServiceCBImpl";
	public static String FbaNetplayServiceName = "com.zenverex.netplay.FbaNetplayService";
	public static String HappyEmuNetplayServiceName = "com.zenverex.netplay.HappyEmuNetplayService";
	
	public static int player_id = 0;
	public static Object lanStartLock = new Object();
	public static boolean gameStart = false;
		
	/**
	 * The bound flags are set only by onServiceConnected and cleared by onServiceDisconnected or
	 * doUnbind. The requested flags are set when bindService is called and cleared only by
	 * doUnbind.
	 */
	private boolean emuIsBinded = false;
	private boolean netplayIsBinded = false;
	private boolean emuBindRequested = false;
	private boolean netplayBindRequested = false;
	
	/**
	 * emuType is compared with equals in doBind, so it must not be null.
	 */
	private String emuType = "";
	
	private EmuNetPlayService emuService = null;
	private NetPlayServiceCB netplayService = null;
	
	/**
	 * context must be non-null, since every log line calls context.getClass().
	 */
	private Context context = null;
		
	private ServiceConnection emuconn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into the AIDL interface that callers use through
			// GetEmuNetPlayService.
			emuService = EmuNetPlayService.Stub.asInterface(service);
			emuIsBinded = true;
			Log.e("netplay", "onServiceConnected emu service,context:"+ context.getClass().getName());
		};

		// Clearing the flag makes a later doBind issue a fresh bindService.
		public void onServiceDisconnected(ComponentName name) {
			emuIsBinded = false;
			emuService = null;
			Log.e("netplay", "onServiceDisconnected emu service, context:"+ context.getClass().getName());
		};
	};
	
	private ServiceConnection netplayconn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			netplayService = NetPlayServiceCB.Stub.asInterface(service);
			netplayIsBinded = true;
			Log.e("netplay", "onServiceConnected netplayService,context:"+ context.getClass().getName());
		};

		public void onServiceDisconnected(ComponentName name) {
			netplayIsBinded = false;
			netplayService = null;
			Log.e("netplay", "onServiceDisconnected netplayService, context:"+ context.getClass().getName());
		}
	};
	
	/**
	 * Binding starts in the constructor, so the services can connect while the user is still
	 * choosing a room.
	 */
	public NetplayServiceHelper(Context context, String emuType)
	{
		this.context = context;
		this.emuType = emuType;
		doBind();
	}
	
	public EmuNetPlayService GetEmuNetPlayService()
	{
		return emuService;
	}
	
	public NetPlayServiceCB GetNetPlayService()
	{
		return netplayService;
	}
	
	public void Unbind()
	{
		doUnbind();
	}
	
	/**
	 * Can be called repeatedly. Each part binds only while its flag is false. The flags become true
	 * only in the connection callbacks, so calls made before the first callback each issue another
	 * bindService with the same connection.
	 */
	public void doBind()
	{
		if(!emuIsBinded)
		{
			Log.e("netplay", "doBind emu service,context:"+ context.getClass().getName());
			
			// Only ARCADE, FC, SFC and MD bind an emulator service; for any other type
			// GetEmuNetPlayService stays null.
			if(emuType.equals(EMU_TYPE_FBA))
			{
				// The service name is passed as the intent action, not as a component; the package
				// makes the implicit intent acceptable to Android 5 and later.
				Intent serviceIntent= new Intent(NetplayServiceHelper.FbaNetplayServiceName);
				serviceIntent.setPackage(context.getPackageName());
				context.bindService(serviceIntent, emuconn, Context.BIND_AUTO_CREATE);
				emuBindRequested = true;
			}
			else if(emuType.equals(EMU_TYPE_FC) || emuType.equals(EMU_TYPE_SFC) || emuType.equals(EMU_TYPE_MD))
			{
				Intent serviceIntent= new Intent(NetplayServiceHelper.HappyEmuNetplayServiceName);
				serviceIntent.setPackage(context.getPackageName());
				context.bindService(serviceIntent, emuconn, Context.BIND_AUTO_CREATE);
				emuBindRequested = true;
			}
		}
		
		// The netplay service is requested for every emulator type.
		if(!netplayIsBinded)
		{
			Log.e("netplay", "doBind netplayService,context:"+ context.getClass().getName());
		
			Intent serviceIntent= new Intent(NetplayServiceHelper.NetPlayServiceName);
			serviceIntent.setPackage(context.getPackageName());
			context.bindService(serviceIntent, netplayconn, Context.BIND_AUTO_CREATE);
			netplayBindRequested = true;
		}
	}
	
	private void doUnbind()
	{
		Log.e("netplay", "0doUnbind emu service,context:"+ context.getClass().getName());
		// unbindService throws IllegalArgumentException for a connection that was never bound, so
		// the requested flag guards the call. A second Unbind does nothing.
		if(emuBindRequested)
		{
			Log.e("netplay", "doUnbind emu service,context:"+ context.getClass().getName());
			context.unbindService(emuconn);
			emuBindRequested = false;
			// Unbinding does not trigger onServiceDisconnected, so the flag and proxy are reset
			// here by hand.
			emuIsBinded = false;
			emuService = null;
		}
		
		if(netplayBindRequested)
		{
			Log.e("netplay", "doUnbind netplayService,context:"+ context.getClass().getName());
			context.unbindService(netplayconn);
			netplayBindRequested = false;
			netplayIsBinded = false;
			netplayService = null;
		}
	}
}
