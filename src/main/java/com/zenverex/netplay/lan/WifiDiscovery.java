/*
 * Finds game hosts on the local network over UDP and answers such searches while this device
 * hosts. The host loop on HOST_PORT takes a packet made of a length byte plus a signature. On a
 * match it replies to the sender's FIND_PORT with 72 bytes: the IPv4 address, the game port and a
 * 64-byte name. discover sends the request from a helper thread to the broadcast address and to
 * each address .1 to .254 of the local /24 subnet, collecting replies until six seconds pass
 * without one. startHost runs the host loop on its own thread, and stopHost ends it through the
 * shared hosting flag and socket.
 */
package com.zenverex.netplay.lan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.esotericsoftware.kryonet.Client;
import com.zenverex.netplay.connection.ConnectItem;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiDiscovery {
    /**
     * Shared instance, so the thread started by startHost and a later stopHost act on the same
     * flag and socket.
     */
    public static WifiDiscovery instance = new WifiDiscovery();
    /**
     * Port the host loop listens on for search packets; discover sends its requests to this port.
     */
    public static int HOST_PORT = 18457;
    /**
     * Port discover binds to for replies; hosts send their answers to this port on the searching
     * device.
     */
    public static int FIND_PORT = 18458;
    /** Where the search is broadcast, and the address this device answers with when set (loopback in runs and tests). */
    public static final String BROADCAST_ADDR = System.getProperty("netplay.broadcast", "255.255.255.255");
    /**
     * When the netplay.local.ip property is set, GetLocalIp and getAddress return it instead of
     * scanning the interfaces.
     */
    public static final String LOCAL_IP = System.getProperty("netplay.local.ip");

    /**
     * Set by each discover call and read by its sender thread to work out the subnet to probe.
     */
    public String localIP;
    /**
     * The host loop checks this at least every 100 ms, and clearing it ends the loop.
     */
    boolean hosting = false;
    /**
     * Kept so stopHost can close the socket the host loop is blocked on.
     */
    private DatagramSocket hostSocket;
    private String msg = "";
    /**
     * Shared with discover's sender thread, which sends through it while the calling thread
     * receives on it.
     */
    DatagramSocket discoverSocket = null;

    InetAddress getBroadcastAddress(Context mContext) throws IOException {
        WifiManager wifi = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;

        return fromInt(broadcast);
    }

    InetAddress getLocalWifiAddress(Context mContext) throws IOException {
        WifiManager wifi = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);

        // The connection's own address as an int, converted by fromInt the same way as the
        // broadcast address.
        int broadcast = wifi.getConnectionInfo().getIpAddress();

        return fromInt(broadcast);
    }

    @SuppressLint("NewApi")
    private InetAddress getAddress() {
        InetAddress address = null;
        try {
            if (LOCAL_IP != null) {
                return InetAddress.getByName(LOCAL_IP);
            }
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (!intf.isUp()) {
                    continue;
                }
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    address = enumIpAddr.nextElement();
                    if ((address.isLoopbackAddress() || address
                            .isLinkLocalAddress())) {
                        continue;
                    }
                    if (address.isSiteLocalAddress()
                            && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
            return null;
        } catch (IOException e) {
            address = null;
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Takes the lowest byte of the int as the first octet; for example 0x0101A8C0 yields bytes C0,
     * A8, 01, 01, which is 192.168.1.1.
     */
    InetAddress fromInt(int addr) throws UnknownHostException {
        byte[] quads = new byte[4];

        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((addr >> k * 8) & 0xFF);
        }

        return InetAddress.getByAddress(quads);
    }

    /**
     * Blocks the calling thread, serving search requests until hosting is cleared, the socket is
     * closed, or a reply fails.
     */
    void host(Context mContext, int gameport, String signature, String name)
            throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        // Reuse has to be enabled before binding, which is why the socket is created unbound.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(HOST_PORT));

        hostSocket = socket;

        byte[] buf = new byte[128];

        DatagramPacket packet = new DatagramPacket(buf, buf.length);

        hosting = true;

        // The name is cut to at most 64 bytes and zero-padded so that every reply has the same
        // fixed size.
        byte[] strdata = new byte[64];
        byte[] nameData = name.getBytes("UTF-8");

        int sendLen = Math.min(strdata.length, nameData.length);
        for (int i=0; i<sendLen; i++) {
            strdata[i] = nameData[i];
        }

        Log.i("wifi_discovery", "host start listening for " + signature + "gameIp:" + GetLocalIp() + " gameport:" + gameport);
        msg = "host start listening for " + signature;

        while (true && hosting) {
            try {
                // The 100 ms timeout lets the loop recheck hosting even when no packets arrive.
                socket.setSoTimeout(100);
                socket.receive(packet);
            } catch (SocketTimeoutException ex) {
                continue;
            } catch (IOException ioe) {
                if (socket.isClosed()) {
                    Log.i("wifi_discovery", "host stopped listening...");
                    msg = "host stopped listening...";
                }
                return;
            }
            Log.i("wifi_discovery", "host got packet...");
            msg = "host got packet...";

            InetAddress sender = packet.getAddress();

            // The first byte gives the signature length. It must be non-negative and fit in the
            // bytes received after it; for example, a 10-byte packet allows at most 9.
            int strLen = buf[0];
            if (strLen < 0 || strLen > packet.getLength() - 1) {
                continue;
            }
            byte[] strdata2 = new byte[strLen];
            System.arraycopy(buf, 1, strdata2, 0, strLen);
            String str = new String(strdata2);
            Log.i("wifi_discovery", "sender is " + sender + " looking for "
                    + str);
            msg = "sender is " + sender + " looking for " + str;

            if (str.equals(signature)) {
                try {
                    // The address advertised is this device's site-local IPv4 address, not
                    // necessarily the interface the request arrived on.
                    byte[] addr = getAddress().getAddress();

                    // Reply: 4-byte IPv4 address, int game port, 64-byte name
                    ByteBuffer buffer = ByteBuffer.allocate(72);
                    buffer.put(addr);

                    buffer.putInt(gameport);

                    buffer.put(strdata);

                    // Addressed to the requester's host but at FIND_PORT, where discover listens,
                    // rather than at the port the request came from.
                    DatagramPacket p = new DatagramPacket(buffer.array(), buffer
                            .arrayOffset(), 72, sender, FIND_PORT);
                    socket.send(p);
                } catch (RuntimeException | IOException e) {
                    hosting = false;
                    socket.close();
                    throw e;
                }
            }
        }

        // Reached only when hosting is cleared between packets while the socket is still open.
        socket.disconnect();
        socket.close();
        Log.i("wifi_discovery", "host stoped");
        msg = "host stoped";
    }

    /**
     * Blocks for at least six seconds unless returnRightNow is set and a host answers. Returns one
     * ConnectItem per distinct host address, and the array may be empty.
     */
    public ConnectItem[] discover(Context mContext, final String signature,
                                  boolean returnRightNow) throws IOException {
        Map<String, ConnectItem> itemMap = new HashMap<String, ConnectItem>();

        discoverSocket = new DatagramSocket(null);
        discoverSocket.setReuseAddress(true);
        // Binding to the fixed FIND_PORT lets hosts reply without knowing the port the request was
        // sent from.
        discoverSocket.bind(new InetSocketAddress(FIND_PORT));
        discoverSocket.setBroadcast(true);

        Log.i("wifi_discovery", "discover sending broadcast...");
        msg = "discover sending broadcast...";

        localIP = GetLocalIp();
        if (localIP.length() < 7) {
            discoverSocket.close();
            discoverSocket = null;
            ConnectItem[] result = itemMap.values().toArray(
                    new ConnectItem[itemMap.size()]);
            return result;
        }
        Log.e("wifi_discovery", "zenverex host:" + localIP);
        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request layout matches what host parses: one length byte, then the signature
                // bytes in the platform charset.
                byte[] addr = signature.getBytes();
                byte[] data = new byte[addr.length + 1];

                data[0] = (byte) addr.length;
                System.arraycopy(addr, 0, data, 1, addr.length);

                try {
                    InetAddress ia = InetAddress.getByName(BROADCAST_ADDR);
                    DatagramPacket packet = new DatagramPacket(data,
                            data.length, ia, HOST_PORT);
                    discoverSocket.send(packet);
                } catch (Exception e) {
                }

                // Probe every host on the local /24 subnet directly
                byte[] ipBuf = new byte[4];

                String[] ips = localIP.split("\\.");
                for (int i = 0; i < 4; i++) {
                    ipBuf[i] = (byte) (Integer.parseInt(ips[i]) & 0xff);
                }
                for (int i = 1; i < 255; i++) {
                    InetAddress ia;
                    ipBuf[3] = (byte) i;
                    try {
                        // The name argument only labels the address; getByAddress does no lookup
                        // with it.
                        ia = InetAddress.getByAddress("xiaojiclient", ipBuf);
                        DatagramPacket packet = new DatagramPacket(data,
                                data.length, ia, HOST_PORT);
                        discoverSocket.send(packet);
                        Log.i("wifi_discovery", "send to " + i);
                    } catch (Exception e) {
                        // A failed probe is logged, and the loop moves on to the next address.
                        e.printStackTrace();
                        Log.i("wifi_discovery", e.toString());
                    }

                }
                Log.i("wifi_discovery", "send find packet over");
            }
        });

        Log.i("wifi_discovery", "discover waiting for reply...");
        msg = "discover waiting for reply...";
        // Each receive waits at most six seconds, and the timeout exception is what normally ends
        // the collecting loop.
        discoverSocket.setSoTimeout(6000);
        byte[] buffer = new byte[72];
        ByteBuffer wrapped = ByteBuffer.wrap(buffer);
        DatagramPacket received = new DatagramPacket(buffer, buffer.length);
        // Started once the receive side is prepared; replies that arrive before receive is called
        // wait on the already bound socket.
        sendThread.start();
        try {
            while (true) {
                Log.i("wifi_discovery", "discover t recv for reply...");
                discoverSocket.receive(received);
                Log.i("wifi_discovery", "discover got reply...");
                msg = "discover got reply...";
                // The same buffer holds every reply, so the read position is reset before each one
                // is parsed.
                wrapped.rewind();
                byte[] server = new byte[4];
                wrapped.get(server, 0, 4);
                int port = wrapped.getInt();
                byte[] name = new byte[64];
                wrapped.get(name);
                // All 64 bytes are decoded, so a shorter name keeps its zero padding in the
                // string.
                String strName = new String(name, "UTF-8");
                // The address serves only as a dedupe key, so a host answering both the
                // broadcast and its direct probe is listed once.
                String ipstr = InetAddress.getByAddress(server).getHostAddress();
                if (!itemMap.containsKey(ipstr)) {
                    ConnectItem ci = ConnectItem.Client(InetAddress
                            .getByAddress(server), port, signature, strName);
                    itemMap.put(ipstr, ci);
                    // With returnRightNow the search stops at the first new host instead of
                    // waiting for the timeout.
                    if (returnRightNow) {
                        break;
                    }
                }

            }
        } catch (SocketTimeoutException ex) {
            Log.i("wifi_discovery", "discover timed out...");
            msg = "discover timed out...";
        }
        discoverSocket.close();
        discoverSocket = null;

        ConnectItem[] result = itemMap.values().toArray(
                new ConnectItem[itemMap.size()]);
        return result;
    }

    /**
     * Uses the kryonet client's own host discovery on the kryo network port, waiting up to 5000
     * ms. The client is disposed even if discovery throws. Each address found becomes a
     * ConnectItem with no signature or name.
     */
    ConnectItem[] discoverKryo() throws IOException {
        Client c = new Client();
        List<InetAddress> addrs;
        try {
            addrs = c.discoverHosts(com.zenverex.netplay.kryo.Network.PORT, 5000);
        } finally {
            c.dispose();
        }
        ConnectItem[] cis = new ConnectItem[addrs.size()];

        for (int i=0; i<cis.length; i++) {
            cis[i] = ConnectItem.Client(addrs.get(i), com.zenverex.netplay.kryo.Network.PORT, null, null);
        }

        return cis;
    }

    /**
     * Returns at once; host runs on a new thread, and an IOException from it is only printed.
     */
    public void startHost(final Context mContext, final int gameport, final String signature, final String name) {

        new Thread() {
            @Override
            public void run() {
                try {
                    Log.i("wifi_discovery", "start host in a thread ");
                    host(mContext, gameport, signature, name);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Clearing the flag and closing the socket together stop the loop whether it is blocked in
     * receive or between packets. Errors while closing are ignored.
     */
    public void stopHost() {
        Log.i("wifi_discovery", "stopHost ");
        try {
            hosting = false;
            if (hostSocket != null) {
                hostSocket.close();
                hostSocket = null;
            }
        } catch (Exception ex) {

        }
    }

    public boolean hosting() {
        return hosting;
    }

    @SuppressLint("NewApi")
    public String GetLocalIp() {
        if (LOCAL_IP != null) {
            return LOCAL_IP;
        }
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (!intf.isUp()) {
                    continue;
                }
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if ((inetAddress.isLoopbackAddress() || inetAddress
                            .isLinkLocalAddress())) {
                        continue;
                    }
                    if (inetAddress.isSiteLocalAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "";
    }
}
