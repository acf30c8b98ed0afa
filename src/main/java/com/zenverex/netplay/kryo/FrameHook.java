package com.zenverex.netplay.kryo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenverex.netplay.connection.ConnectItem;
import com.zenverex.netplay.connection.WifiDiscovery;
import com.zenverex.netplay.deadreckon.IReckonHandler;
import com.zenverex.netplay.deadreckon.ReckonManager;

public class FrameHook {

	public static NetplayerClient client;
	static boolean isServer;
	static NetplayServer server;
    static SyncConfig config = SyncConfig.Delay10;
    static ReckonManager reckon;

    public static void SetReckonHandler(IReckonHandler r) {
        reckon = new ReckonManager(client.emu, r, config.reckon_len);
    }
	
	/**
	 * Initialize the framelock using the intent parameters
	 * @param emu The class implementing IEmuNetplayHandler to provide emulator capabilities, such as sending and receiving SaveState data
	 * @param conf The sync configuration to use
	 * @param intent The intent to access the opening parameters in
	 * @param ctx The context to run Network Discovery in
	 */
	public static void Initialize(IEmuNetplayHandler emu, SyncConfig conf, Intent intent, Context ctx) {
		client = new NetplayerClient(emu, ctx);
        config = conf;
		try {
			ConnectItem ci = ConnectItem.fromIntent(intent);
			if (ci != null) {
                Log.i("netplay", ci.toString());
				if (ci.type != ConnectItem.Type.Offline) {
	                Debug.log("connection config : ", ci.toString());
                    Network.PORT = ci.port;

	                if (ci.type == ConnectItem.Type.Server) {
                        isServer = true;
                        server = new NetplayServer();
                        server.run(ci.addr);

                        if (WifiDiscovery.instance.hosting()) {
                            WifiDiscovery.instance.stopHost();
                        }
                        // allow some delay for server to get up
                        Thread.sleep(100);
                        client.connect(ci.addr);
                        WifiDiscovery.instance.startHost(ctx, Network.PORT,
                                ci.signature, ci.displayName);
        			} else {
                        isServer = false;
                        client.connect(ci.addr);
        			}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace(); Log.e("wifi_discovery", "start host in Initialize " + e.toString());
		}
	}
	
	/**
	 * Stops the server
	 */
	public static void Stop() {
		if (client != null && client.client != null) {
            client.client.close();
			if (isServer) {
                server.stop();
                if (WifiDiscovery.instance.hosting()) {
                    WifiDiscovery.instance.stopHost();
                }
			}
		}
	}
	
	/**
	 * Checks if all player inputs are available to be queried. Suggested to be looped on until returning true before querying next actions
	 * @return True if OK to proceed
	 */
	public static boolean Available() {
        if (config.reckon_len > 0)
            return true;

        for (EmuPlayer p : client.players.values())
            if (p.player_id != client.player_id && p.isInGame() && p.inputs.isEmpty())
                return false;
        return true;
	}

    private static boolean prepareFrameInputs() {
        boolean all_done = true;
        for (EmuPlayer player : client.players.values()) {
            Network.FrameInput input = player.peekInputFrame();
            if (player.player_id == client.player_id) {
            }else if ((player.isInGame() || player.require_ack_join) && input == null) {
                all_done = false;
            }
        }
        return all_done;
    }

	/**
	 * Start the FrameLock capturing for this frame. Will block until all the player inputs are available
	 */
	public static void OnFrameStart() {
		synchronized(client) {
            // no dead reckoning or not connected
            if (config.reckon_len <= 0 || !client.client.isConnected()) {
                boolean all_done = false;
                while (!all_done) {
                    all_done = prepareFrameInputs();
                    try { client.wait(1); } catch (InterruptedException e) { }
                }

                client.sendLocalControl((byte)0);
                for (EmuPlayer player : client.players.values())
                    player.commitNextInput();
            }
            else
                OnFrameStartWithReckon();
		}
	}

    public static void OnFrameStartWithReckon() {
        synchronized(client) {
            prepareFrameInputs();

            client.sendLocalControl((byte)0);

            prepareFrameInputs();
            reckon.onLocalTick();
        }
    }
}
