/*
 * Timer callback that marks the loader's delay as elapsed, then asks it to proceed.
 */
package com.alvatix.pages;

import java.util.TimerTask;

class AutoHideTimerTask extends TimerTask {
	final LoaderPage loaderPage;

	AutoHideTimerTask(LoaderPage loaderPage) {
		this.loaderPage = loaderPage;
	}

	public void run() {
		loaderPage.timerEnded = true;

		loaderPage.startApp();
	}

}
