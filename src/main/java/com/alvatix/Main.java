/*
 * Starts the MIDlet once. It sets the shared static handles and initializes the display and UI
 * helpers. It then loads fonts, theme and images from a bundled resource file, clears a persistent
 * record store and shows the loader page. destroyApp later releases the client info that this
 * first start created.
 */
package com.alvatix;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.pages.LoaderPage;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Display;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class Main extends MIDlet
{
	/**
	 * Set to the running MIDlet on first start; startApp compares against it to tell a resume from
	 * a fresh start.
	 */
	public static MIDlet mainMIDlet = null;
	public static ClientInfo clientInfo = null;

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		// Null when the app is destroyed before startApp ever ran.
		if (Main.clientInfo != null)
			Main.clientInfo.close();
	}

	protected void pauseApp()
	{
	}

	protected void startApp() throws MIDletStateChangeException
	{
		// Called again on resuming after a pause: the app goes on as it was.
		if (mainMIDlet == this)
			return;

		mainMIDlet = this;
		clientInfo = new ClientInfo();
		// Display.init must run before any LWUIT resource, theme or component is touched below.
		Display.init(this);
		UserInterface.init();

		try {
			Resources r = Resources.open("/resources.res");
			UserImages.ALVATIX_LOADING_IMAGE = r.getImage("loading");

			UserInterface.FONT_SMALL = r.getFont("SmallFont");
			UserInterface.FONT_LARGE = r.getFont("LargeFont");
			UserInterface.FONT_STATIC_WORD = r.getFont("StaticWordFont");
			UserInterface.FONT_ABOUT_CONTENT = r.getFont("AboutContentFont");
			UserInterface.FONT_FEEDBACK = r.getFont("FeedbackFont");
			UserInterface.FONT_MESSAGEBOX = r.getFont("MessageBoxFont");
			UserInterface.FONT_BUTTONTEXT = r.getFont("ButtonTextFont");
			UserInterface.FONT_OPTION = r.getFont("OptionFont");
			// Only the first theme listed in the resource file is applied.
			UIManager.getInstance().setThemeProps(
					r.getTheme(r.getThemeResourceNames()[0]));

			UIManager.getInstance().setResourceBundle(
					UserInterface.getBundle());

			// 统一切换逻辑
			UIManager.getInstance().getLookAndFeel().setReverseSoftButtons(true);
			// Sets the character TextArea treats as its widest glyph when measuring rows, here a
			// full-width CJK character.
			TextArea.setWidestChar('一');
		}
		catch (IOException io) {
		}

		// Removes the stored record store on every fresh start; any failure, such as the store not
		// existing, is ignored.
		try {
			RecordStore.deleteRecordStore("AlvatixRMS");
		}
		catch (Exception e) {
		}

		LoaderPage.Show();
	}
}
