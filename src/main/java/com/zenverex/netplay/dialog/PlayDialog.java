/*
 * Shows a title-less dialog for hosting or joining a netplay game over Wi-Fi, with a title naming
 * the current network's SSID. Hosting launches a server ConnectItem at the device's Wi-Fi address
 * on Network.PORT. With no Wi-Fi address, hosting instead starts a hotspot through
 * WifiServiceAdmin and launches once its success callback finds a local address. Joining opens a
 * second dialog listing hosts found by WifiDiscovery; with no Wi-Fi address it asks
 * ConnectWifiUtils to connect and reports the result through that helper's listener. Callbacks
 * hand their UI work to the main thread through runOnUiThread or the main-looper Handler.
 */
package com.zenverex.netplay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverex.netplay.R;
import com.zenverex.netplay.connection.ConnectItem;
import com.zenverex.netplay.connection.WifiDiscovery;
import com.zenverex.netplay.kryo.Network;
import com.zenverex.netplay.wifihot.ConnectWifiUtils;
import com.zenverex.netplay.wifihot.WifiServiceAdmin;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class PlayDialog extends Dialog {
    /**
     * Room-list dialog created by joinGameList; null until join is first pressed, and later
     * dismissed by the timeout callback or by an empty discovery result.
     */
    private Dialog dialog;
    private TextView title;
    private Activity context;
    private IEmuNetplayLauncher launcher;
    private Handler handler;
    private ProgressBar mProgressBar;
    /**
     * Status helper for this dialog's own content; statusUtil below is a separate helper for the
     * room list and is replaced on every join.
     */
    private UIStatusUtil uiStatus;
    private ConnectWifiUtils connectWifiUtils;
    private WifiServiceAdmin wifiServiceAdmin;
    private UIStatusUtil statusUtil;
    public PlayDialog(final Activity context, final IEmuNetplayLauncher launcher) {
        super(context);
        this.context = context;
        this.launcher = launcher;
        // Bound to the main looper so discovery results posted from any thread update the list
        // adapter on the UI thread.
        this.handler = new Handler(context.getMainLooper());
        // Runs before the click listeners are set, so wifiServiceAdmin and connectWifiUtils exist
        // by the time either button can be pressed.
        initWifi();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.setContentView(R.layout.play_title);
        title = (TextView) findViewById(R.id.play_title);
        mProgressBar = (ProgressBar) findViewById(R.id.wifi_issearching);
        mProgressBar.setVisibility(View.GONE);
        LinearLayout content = (LinearLayout) findViewById(R.id.content);
        // UIStatusUtil looks up its placeholder layouts in the content's parent, so they must be
        // siblings of the content view in play_title.
        uiStatus = new UIStatusUtil((View) content.getParent(), content);
        findViewById(R.id.create_game).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The address is read again on each click because the Wi-Fi connection can
                        // change while the dialog stays open.
                        InetAddress host = getWifiAddr(context);
                        if(host == null){
                            uiStatus.loading();
                            // The dialog stays open in the loading state; CreatWifiApSuccess or
                            // CreatWifiApFailed in initWifi later hides it and launches or shows a
                            // toast.
                            wifiServiceAdmin.startWifiAp();
                        }else {
                            launcher.launch(context,
                                    ConnectItem.Server(host, Network.PORT,
                                            launcher.signature(),
                                            launcher.name()));
                            PlayDialog.this.dismiss();
                        }
                    }
                });

        findViewById(R.id.join_game).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.setEnabled(false);
                        joinGameList(launcher, handler);
                        // Re-enabled as soon as joinGameList returns; discovery results are posted
                        // through the handler and applied later.
                        v.setEnabled(true);
                    }

                });
        // Same title logic as wifiConnectChange, which refreshes it after a connection is made.
        InetAddress host = getWifiAddr(context);
        if (host != null) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String ssid = wifiInfo != null ? wifiInfo.getSSID() : context.getString(R.string.no_network);
            title.setText(context.getString(R.string.surface_game_title, ssid));
        } else {
            title.setText(context.getString(R.string.surface_game_title, context.getString(R.string.no_network)));
        }
    }

    /**
     * Returns the IPv4 address of the current Wi-Fi connection, or null when there is no
     * WifiManager, no connection info, a zero address, or the conversion fails.
     */
    public static InetAddress getWifiAddr(Context context) {
        InetAddress address = null;
        // read the IP of the current Wi-Fi connection
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = manager != null ? manager.getConnectionInfo() : null;
        int localIp = (wifiinfo == null) ? 0 : wifiinfo.getIpAddress();

        if (localIp != 0) {
            // WifiInfo packs the address with the first octet in the low byte, so bytes are taken
            // low to high: 0x0101A8C0 gives C0, A8, 01, 01, that is 192.168.1.1.
            byte[] bytes = new byte[]{(byte) localIp, (byte) (localIp >>> 8), (byte) (localIp >>> 16), (byte) (localIp >>> 24)};
            InetAddress IPBottomInt = null;
            // getByAddress only rejects arrays of illegal length, so with four bytes the empty
            // catch just leaves the result null.
            try {
                IPBottomInt = InetAddress.getByAddress(bytes);
                address = IPBottomInt;
            } catch (UnknownHostException e) {

            }
        }
        return address;
    }

    /**
     * Builds both Wi-Fi helpers; the hotspot listener drives the host path and the connect
     * listener drives the join path.
     */
    private void initWifi() {
        wifiServiceAdmin = new WifiServiceAdmin(context, new WifiServiceAdmin.CreatWifiApListener() {

            @Override
            public void CreatWifiApSuccess() {
                // A result that arrives after the dialog has closed is ignored, so nothing
                // launches from a dismissed dialog.
                if (isShowing()) {
                    // Blocks the calling thread for 300 ms before hiding the loading state and
                    // reading the address.
                    SystemClock.sleep(300);
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isShowing() && uiStatus != null) {
                                uiStatus.hidde();
                            }
                        }
                    });
                    // Uses getAddress, which scans every network interface rather than WifiInfo,
                    // taking the first address that begins with "192.".
                    InetAddress host = getAddress();
                    Log.e("host", "----ip>" + (host == null ? "host = null" : host.getHostAddress()));
                    if (launcher != null && host != null) {
                        launcher.launch(context, ConnectItem.Server(host, Network.PORT, launcher.signature(), launcher.name()));
                        PlayDialog.this.dismiss();
                    } else if (host == null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.open_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void CreatWifiApFailed() {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isShowing() && uiStatus != null) {
                            uiStatus.hidde();
                        }
                        Toast.makeText(context, context.getString(R.string.open_network), Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });

        connectWifiUtils = new ConnectWifiUtils(context, new ConnectWifiUtils.WifiEventListener() {

            @Override
            public void wifiStatusNotification() {
            }

            @Override
            public void scanResultsAvailable() {
            }

            // On timeout the room-list dialog, if any, is closed on the UI thread and the receiver
            // is unregistered.
            @Override
            public void WTSearchTimeOut() {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.connect_time_out), Toast.LENGTH_SHORT).show();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                connectWifiUtils.cleanReceiver();
            }

            // Hides the search spinner, refreshes the title the same way the constructor does, and
            // unregisters the receiver; the room list is not reopened, so join must be pressed
            // again.
            @Override
            public void wifiConnectChange() {
                mProgressBar.setVisibility(View.GONE);
                InetAddress host = getWifiAddr(context);
                if (host != null) {
                    WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    String ssid = wifiInfo != null ? wifiInfo.getSSID() : context.getString(R.string.no_network);
                    title.setText(context.getString(R.string.surface_game_title, ssid));
                } else {
                    title.setText(context.getString(R.string.surface_game_title, context.getString(R.string.no_network)));
                }
                Toast.makeText(context, context.getString(R.string.wifi_success), Toast.LENGTH_SHORT).show();
                connectWifiUtils.cleanReceiver();
            }
        });
    }

    /**
     * Each call builds a fresh room-list dialog, replacing dialog and statusUtil. Without a Wi-Fi
     * address it starts a connection and never shows the list; otherwise it shows an empty list in
     * the loading state and fills it from discovery.
     */
    private void joinGameList(final IEmuNetplayLauncher launcher,
                              final Handler handler) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.game_room_list);
        ListView list = (ListView) dialog.findViewById(R.id.gameroomlist);
        statusUtil = new UIStatusUtil((View) list.getParent(), list);
        statusUtil.loading();
        if (getWifiAddr(context) == null) {
            connectWifiUtils.registerReceiver();
            connectWifiUtils.connectWifi();
            mProgressBar.setVisibility(View.VISIBLE);
            Toast.makeText(context, context.getString(R.string.wifi_searching), Toast.LENGTH_SHORT).show();
        } else {
            final ConnectAdapter adapter = new ConnectAdapter(context,
                    new ConnectItem[]{});
            list.setAdapter(adapter);
            list.setOnItemClickListener(new GameLaunchListener(launcher, context,
                    PlayDialog.this, dialog));
            WifiDiscovery.instance.startDiscover(context,
                    new WifiDiscovery.IResultHandler() {

                        public void handle(final ConnectItem[] addrs, String key) {
                            handler.post(new Runnable() {

                                public void run() {
                                    // Results that arrive after the list dialog has closed are
                                    // dropped.
                                    if (dialog != null && dialog.isShowing()) {
                                        adapter.setConnectItems(addrs);
                                        // An empty result shows the no-data state, a toast, and
                                        // closes the list; any hosts switch the list to visible.
                                        if (adapter.getCount() == 0) {
                                            statusUtil.nodata();
                                            Toast.makeText(context, context.getString(R.string.no_search_host), Toast.LENGTH_SHORT).show();
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } else {
                                            statusUtil.hidde();
                                        }
                                    }
                                }
                            });
                        }
                    }, launcher);
            dialog.show();
        }
    }

    /**
     * Returns the first address, in NetworkInterface enumeration order, whose text starts with
     * "192.", or null when none matches or enumeration throws SocketException.
     */
    private InetAddress getAddress() {
        InetAddress ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.getHostAddress().startsWith("192.")) {
                        ip = inetAddress;
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ip;
    }

}
