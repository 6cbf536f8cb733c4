package com.alvatix;

import static org.junit.Assert.assertTrue;

import com.alvatix.pages.FindCitysPage;
import com.alvatix.pages.LoaderPage;

import org.junit.Test;

/** J1: the splash, then the city picker when no city is saved. */
public class StartTest {

	@Test
	public void splashThenCityPicker() throws Exception {
		Phone.start();
		Phone.waitFor(LoaderPage.class);
		long shown = System.currentTimeMillis();
		Phone.waitFor(FindCitysPage.class);
		assertTrue("the splash stays at least 3 s", System.currentTimeMillis() - shown > 2500);
		Phone.waitForText("北京");
	}
}
