/*
 * Splash form that moves on to the first real page only once client setup has run and a
 * three-second timer has fired. Whichever of the two finishes last triggers the move.
 */
package com.alvatix.pages;

import com.alvatix.Main;
import com.alvatix.connect.ImageHelper;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;

import java.util.Timer;
import java.util.TimerTask;

public class LoaderPage extends Form {

	private Timer autoHideTimer = null;
	private int timerDelay = 3000;

	private TimerTask autoHideTimerTask = new AutoHideTimerTask(this);

	boolean timerEnded = false;

	private boolean hadInitClient = false;

	public LoaderPage() {
		setScrollableY(false);
		getStyle().setBgImage(ImageHelper.getImage("/images/loader.jpg"));
	}

	/**
	 * The timer is created only once, because the same TimerTask instance cannot be scheduled a
	 * second time.
	 */
	protected void onShowCompleted() {
		if (autoHideTimer == null) {
			autoHideTimer = new Timer();
			autoHideTimer.schedule(autoHideTimerTask, timerDelay);
		}

		Main.clientInfo.init();
		hadInitClient = true;

		startApp();
	}

	public static void Show() {
		LoaderPage loaderPage = new LoaderPage();
		loaderPage.show();
	}

	/**
	 * Called from both the timer thread and onShowCompleted; it navigates only when both flags are
	 * set and this form is still the current one.
	 */
	final void startApp() {

		if (hadInitClient && timerEnded) {
			if (Display.getInstance().getCurrent() == this) {
				if (Main.clientInfo.getCity() == null)
					FindCitysPage.Show(null);
				else
					HomePage.Show();
			}

			System.gc();
		}

	}
}
