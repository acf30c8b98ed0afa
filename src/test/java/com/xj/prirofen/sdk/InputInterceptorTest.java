package com.xj.prirofen.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.xj.prirofen.sdk.model.GamePadIndex;
import com.xj.prirofen.sdk.model.PrirofenButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each of the four gamepads keeps its own button state, so combinations never mix pads. */
@RunWith(RobolectricTestRunner.class)
public class InputInterceptorTest {

	private final List<String> events = new ArrayList<String>();

	private void report(Context app, int pad, int... pressedFlags) {
		int[] keys = new int[16];
		for (int f : pressedFlags) {
			keys[f] = 1;
		}
		app.sendBroadcast(new Intent("KEY_CODE_FROM_SERVICE_SDK").putExtra("KEY_CODE", keys)
				.putExtra("KEY_3D", new float[8]).putExtra("KEY_INDEX", pad));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private InputInterceptor newInterceptor(Context app) {
		return new InputInterceptor(app, new IPriroFenEventListener() {
			public void onPrirofenAxisEvent(AxisEvent event) {
			}

			public void onPrirofenButtonEvent(ButtonEvent event) {
				events.add(event.getGamepadIndex() + " " + event.getKeyCodeStr(event.getKeyCode()) + " " + event.getAction());
			}

			public void onPrirofenCompositeButtonEvent(CompositeButtonEvent event) {
				events.add(event.getGamepadIndex() + " " + event.getCompositeName() + " " + event.getAction());
			}

			public void onPrirofenStateEvent(String str) {
			}
		});
	}

	@Test
	public void combinationsAreTrackedPerGamepad() {
		Context app = RuntimeEnvironment.getApplication();
		InputInterceptor interceptor = newInterceptor(app);
		interceptor.registerCompositeButtons("A&X", PrirofenButton.BUTTON_A, PrirofenButton.BUTTON_X);
		interceptor.onResume();

		report(app, 1); // first report of each pad only sets it up
		report(app, 4);
		report(app, 1, 0); // pad 1 holds A (flag 0)
		report(app, 4, 2); // pad 4 presses X (flag 2): no A&X, pad 4 holds no A
		report(app, 4, 0, 2); // pad 4 adds A: its own A&X
		assertEquals("[1 BUTTON_A 0, 4 BUTTON_X 0, 4 A&X 0, 4 BUTTON_A 0]", events.toString());
		interceptor.OnDestory();
	}

	@Test
	public void aChangedAliasLeavesItsOldButtonsAndAPausedPadIsNotHeard() {
		Context app = RuntimeEnvironment.getApplication();
		InputInterceptor interceptor = newInterceptor(app);
		interceptor.registerCompositeButtons(GamePadIndex.SECOND, "A&X", PrirofenButton.BUTTON_A, PrirofenButton.BUTTON_X);
		interceptor.modifyCompositeButtons(GamePadIndex.SECOND, "A&X", PrirofenButton.BUTTON_A, PrirofenButton.BUTTON_B);
		interceptor.onResume();
		interceptor.onResume();

		report(app, 2);
		report(app, 2, 0, 2); // A and X: no longer the alias
		report(app, 2);
		interceptor.onPause();
		report(app, 2, 0, 1); // not heard while paused
		assertEquals("[2 BUTTON_A 0, 2 BUTTON_X 0, 2 BUTTON_A 1, 2 BUTTON_X 1]", events.toString());
		interceptor.onResume();
		report(app, 2, 0, 1); // A and B: the alias now
		assertEquals("[2 BUTTON_A 0, 2 BUTTON_X 0, 2 BUTTON_A 1, 2 BUTTON_X 1, 2 BUTTON_A 0, 2 A&X 0, 2 BUTTON_B 0]",
				events.toString());
		interceptor.OnDestory();
	}
}
