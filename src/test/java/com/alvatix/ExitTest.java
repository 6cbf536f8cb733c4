/*
 * Checks the city picker shown at first start: its search filters the cities, cancelling the exit
 * prompt keeps the picker usable, and confirming the prompt ends the app.
 */
package com.alvatix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatix.dialogs.MessageBox;
import com.alvatix.pages.FindCitysPage;
import com.alvatix.utils.UserImages;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J33 on the city picker at first start: the search box, and the exit confirmation. */
public class ExitTest {

	@Test
	public void cancelKeepsThePickerAndConfirmEndsTheApp() throws Exception {
		Phone.start();
		Phone.waitFor(FindCitysPage.class);
		Phone.waitForText("北京");

		Phone.type("城市名称或拼音", "上");
		Phone.tapIcon(UserImages.FINDCITYSPAGE_SEARCH_ICON_IMAGE);
		Phone.waitForText("全部符合条件的城市");
		assertTrue(Phone.shows("上海"));
		// The search for 上 keeps only matching cities, so 北京 is hidden.
		assertFalse(Phone.shows("北京"));

		Phone.tapIcon(UserImages.ALVATIX_EXIT_IMAGE);
		Phone.waitFor(MessageBox.class);
		assertTrue(Phone.shows("确定退出"));
		// Cancelling returns to the picker, and its search still works afterwards.
		Phone.tap("取消");
		Phone.waitFor(FindCitysPage.class);

		Phone.type("城市名称或拼音", "北");
		Phone.tapIcon(UserImages.FINDCITYSPAGE_SEARCH_ICON_IMAGE);
		Phone.waitForText("北京");

		Phone.tapIcon(UserImages.ALVATIX_EXIT_IMAGE);
		Phone.waitFor(MessageBox.class);
		Phone.tap("确定");
		// The app has ended once MIDletBridge reports a current MIDlet other than the app's own.
		Phone.waitUntil("the app to end", () -> MIDletBridge.getCurrentMIDlet() != Main.mainMIDlet);
	}
}
