/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry), written from this
 * app's calls: a modal form over part of the screen. show blocks its caller until dispose, on the
 * UI thread or any other, and the form beneath then becomes current again.
 */
package com.sun.lwuit;

public class Dialog extends Form {
	private final Object lock = new Object();
	private boolean disposed = true;
	private int top;
	private int bottom;
	private int left;
	private int right;
	/** the form beneath, and the thread waiting in show when it is not the UI thread */
	Form previous;
	private Thread waiting;

	String uiid() {
		return "Dialog";
	}

	/** The margins are the distances from the screen's edges; the title is never shown. */
	public void show(int top, int bottom, int left, int right, boolean includeTitle) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
		Display display = Display.getInstance();
		synchronized (lock) {
			disposed = false;
			previous = display.getCurrent();
			waiting = display.isEdt() ? null : Thread.currentThread();
		}
		onShow();
		display.setCurrent(this);
		if (waiting == null) {
			while (!disposed) {
				display.dispatchNext();
			}
			return;
		}
		synchronized (lock) {
			while (!disposed) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void dispose() {
		Display display = Display.getInstance();
		Form beneath;
		Thread caller;
		synchronized (lock) {
			if (disposed)
				return;
			disposed = true;
			beneath = previous;
			caller = waiting;
		}
		// the form beneath is current again before the caller goes on, which may show another
		display.setCurrent(beneath);
		synchronized (lock) {
			lock.notifyAll();
		}
		display.wake();
		if (beneath != null)
			display.showCompletedAfter(beneath, caller);
	}

	void placeOnScreen() {
		Display display = Display.getInstance();
		layoutX = left;
		layoutY = top;
		width = display.getDisplayWidth() - left - right;
		height = display.getDisplayHeight() - top - bottom;
	}
}
