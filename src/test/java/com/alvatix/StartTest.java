package com.alvatix;

import static org.junit.Assert.assertTrue;

import com.alvatix.pages.FindCitysPage;
import com.alvatix.pages.LoaderPage;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** J1: the splash, then the city picker when no city is saved; a pause does not start it again. */
public class StartTest {

	@Test
	public void splashThenCityPicker() throws Exception {
		Phone.start();
		Phone.waitFor(LoaderPage.class);
		long shown = System.currentTimeMillis();
		Phone.waitFor(FindCitysPage.class);
		// 2500 ms rather than 3000 allows for the time before waitFor sees the splash.
		assertTrue("the splash stays at least 3 s", System.currentTimeMillis() - shown > 2500);
		Phone.waitForText("北京");

		// paused, as by a call, then resumed: the app goes on where it was
		MIDletAccess app = MIDletBridge.getMIDletAccess(Main.mainMIDlet);
		app.pauseApp();
		app.startApp();
		// Gives a restart time to bring back the splash, had it happened.
		Phone.pause(500);
		assertTrue(Phone.form() instanceof FindCitysPage);
	}
}
