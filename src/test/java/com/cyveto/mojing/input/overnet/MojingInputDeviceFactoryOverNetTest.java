/*
 * Checks that the Mojing motion controller reaches MojingInputManager by two paths: a bound
 * IMjControllerService whose registered listener the test calls directly, and UDP datagrams sent
 * to loopback port 16169. setUp registers the test's service for the bind intent before StartScan,
 * then idles the main looper so the connection completes and the factory registers its listener.
 * tearDown stops the scan. Devices are looked up by names such as "mojing-motion_0" and
 * "mojing-motion_B".
 */
package com.cyveto.mojing.input.overnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;
import com.cyveto.mojing.input.controller.IMjControllerListener;
import com.cyveto.mojing.input.controller.IMjControllerService;
import com.cyveto.mojing.input.controller.MjControllerEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** The Mojing motion controller reaching the input manager, from the controller service and over UDP. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class MojingInputDeviceFactoryOverNetTest {
	/** The controller service app com.cyveto.mj: keeps the one listener registered. */
	static class ControllerService extends IMjControllerService.Stub {
		/**
		 * Holds the last listener registered; unregisterListener clears it whatever key it is
		 * given.
		 */
		IMjControllerListener listener;

		@Override
		public boolean registerListener(int controllerId, String key, IMjControllerListener l) {
			listener = l;
			return true;
		}

		@Override
		public boolean unregisterListener(String key) {
			listener = null;
			return true;
		}
	}

	private Activity activity;
	private MojingInputDeviceFactoryOverNet factory;
	private MojingInputManagerBaseClass manager;
	private ControllerService service;

	@Before
	public void setUp() {
		service = new ControllerService();
		// The action and package must match the intent the factory binds with, or Robolectric
		// finds no service for it.
		Intent bind = new Intent("com.google.vr.vrcore.controller.BIND_MJSDK").setPackage("com.cyveto.mj");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.cyveto.mj", "com.cyveto.mj.ControllerService"), service);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		factory = MojingInputDeviceFactoryOverNet.getMojingBluetoothFactory();
		manager = MojingInputManager.getCurrentMojingInputManagerSlave();
		factory.StartScan(activity);
		// Runs the posted service connection, so the listener is registered before any test uses
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		factory.StopScan(activity);
	}

	/**
	 * Builds a packet for controller 0 with the given timestamp and key bits. orientationW of 0.5
	 * is what later shows up at index 3 of getLastControllerData().
	 */
	private static MjControllerEvent event(long timestamp, int keyState) {
		MjControllerEvent e = new MjControllerEvent();
		e.controllerId = 0;
		e.timestamp = timestamp;
		e.keyState = keyState;
		e.orientationW = 0.5f;
		return e;
	}

	@Test
	public void serviceControllerKeysReachTheManager() throws RemoteException {
		assertNotNull("the listener is registered once the service connects", service.listener);
		// Per the assertions, state 2001 makes device "mojing-motion_0" appear as connected, and
		// 2000 at the end removes it.
		service.listener.onControllerStateChanged(0, 2001);
		assertNotNull(manager.getMojingInputDevice("mojing-motion_0"));
		assertTrue(manager.getMojingInputDevice("mojing-motion_0").isConnected());

		// Key bit 0x1 maps to BUTTON_A.
		service.listener.onControllerEventPacket(event(2000000000L, 0x1));
		assertTrue(manager.isKeyDown("mojing-motion_0", KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(0.5f, MojingSDK.getLastControllerData()[3], 0f);
		// An older packet is dropped: the key stays down.
		service.listener.onControllerEventPacket(event(1000000000L, 0));
		assertTrue(manager.isKeyDown("mojing-motion_0", KeyEvent.KEYCODE_BUTTON_A));
		// A newer timestamp with only bit 0x10 set releases A and presses VOLUME_UP.
		service.listener.onControllerEventPacket(event(3000000000L, 0x10));
		assertFalse(manager.isKeyDown("mojing-motion_0", KeyEvent.KEYCODE_BUTTON_A));
		assertTrue(manager.isKeyDown("mojing-motion_0", KeyEvent.KEYCODE_VOLUME_UP));

		service.listener.onControllerStateChanged(0, 2000);
		assertNull(manager.getMojingInputDevice("mojing-motion_0"));
	}

	@Test
	public void udpPacketsOnTheLoopbackReachTheDevice() throws Exception {
		// Controller B's data: touched (0x10), protocol 1, touch pad at (255, 0).
		byte[] packet = {2, 1, 0x10, 1, 0, (byte) 255, 0, 0, 0, 0, 0};
		DatagramSocket sender = new DatagramSocket();
		try {
			// Sent every 50 ms for up to 10 s, because the receiver may not be listening yet and
			// datagrams may be lost.
			long end = System.currentTimeMillis() + 10000;
			// the receiving thread sets the touch pad place first, then the touched flag
			while ((manager.getTouchPadPos("mojing-motion_B") == null || !manager.isTouched("mojing-motion_B"))
					&& System.currentTimeMillis() < end) {
				sender.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), 16169));
				Thread.sleep(50);
			}
		} finally {
			sender.close();
		}
		assertNotNull(manager.getMojingInputDevice("mojing-motion_B"));
		assertTrue(manager.isTouched("mojing-motion_B"));
		// A touch pad x of 255 comes out as 1.0 and y of 0 as 0.0.
		assertEquals(1.0f, manager.getTouchPadPos("mojing-motion_B")[0], 0f);
		assertEquals(0.0f, manager.getTouchPadPos("mojing-motion_B")[1], 0f);
	}
}
