/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry), written from this
 * app's calls: the phone's screen. It is a MIDP Canvas that draws the current form (a dialog over
 * the form beneath it) and hands the screen's taps and keys, in order, to one UI thread. Text is
 * edited in the phone's own editor, MIDP's TextBox.
 */
package com.sun.lwuit;

import com.sun.lwuit.plaf.UIManager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class Display extends Canvas implements CommandListener {
	private static Display instance;

	private javax.microedition.lcdui.Display phone;
	private Form current;
	private final Vector queue = new Vector();
	private Thread edt;
	/** the phone's editor while it is open, and the text area it edits */
	private TextBox editor;
	private TextArea edited;
	private Command okCommand;
	private Command cancelCommand;
	/** the last translucent fill, kept since the same strip is drawn again and again */
	private javax.microedition.lcdui.Image translucent;
	private int translucentColor;

	private Display() {
		setFullScreenMode(true);
	}

	/** Takes over the MIDlet's screen; the size is known from here on. */
	public static void init(Object midlet) {
		if (instance == null)
			instance = new Display();
		instance.phone = javax.microedition.lcdui.Display.getDisplay((MIDlet) midlet);
		instance.phone.setCurrent(instance);
		instance.startEdt();
	}

	/**
	 * Null until init has run, unlike LWUIT, whose Display instance exists from class load.
	 */
	public static Display getInstance() {
		return instance;
	}

	/** The form or dialog on the screen. */
	public Form getCurrent() {
		return current;
	}

	public int getDisplayWidth() {
		return getWidth();
	}

	public int getDisplayHeight() {
		return getHeight();
	}

	private synchronized void startEdt() {
		if (edt != null)
			return;
		edt = new Thread("LWUIT") {
			public void run() {
				while (true) {
					dispatchNext();
				}
			}
		};
		edt.start();
	}

	boolean isEdt() {
		return Thread.currentThread() == edt;
	}

	/** Runs r on the UI thread after what is already queued, for a change made from another thread. */
	public void callSerially(Runnable r) {
		post(r);
	}

	/** Runs r on the UI thread after what is already queued. */
	void post(Runnable r) {
		synchronized (queue) {
			queue.addElement(r);
			queue.notifyAll();
		}
	}

	/** Lets a dialog waiting on the UI thread see that it was disposed. */
	void wake() {
		post(new Runnable() {
			public void run() {
			}
		});
	}

	/** Waits for the next queued task and runs it; the UI thread's loop, also inside dialogs. */
	void dispatchNext() {
		Runnable r;
		synchronized (queue) {
			while (queue.isEmpty()) {
				try {
					queue.wait();
				} catch (InterruptedException e) {
				}
			}
			r = (Runnable) queue.elementAt(0);
			queue.removeElementAt(0);
		}
		try {
			r.run();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	void showForm(final Form form) {
		form.onShow();
		setCurrent(form);
		post(new Runnable() {
			public void run() {
				form.onShowCompleted();
			}
		});
	}

	/**
	 * The form beneath a closed dialog completes its showing again, after the caller of the
	 * dialog's show has gone on: at once on the UI thread's queue, or once the waiting thread has
	 * run on (it has ended, or half a second passed).
	 */
	void showCompletedAfter(final Form form, final Thread caller) {
		final Runnable completed = new Runnable() {
			public void run() {
				form.onShowCompleted();
			}
		};
		if (caller == null) {
			post(completed);
			return;
		}
		new Thread() {
			public void run() {
				try {
					caller.join(500);
				} catch (InterruptedException e) {
				}
				post(completed);
			}
		}.start();
	}

	void setCurrent(Form form) {
		current = form;
		repaint();
	}

	void repaintScreen() {
		repaint();
	}

	void repaintScreen(int x, int y, int w, int h) {
		repaint(x, y, w, h);
	}

	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		try {
			paintForm(g, current);
		} catch (RuntimeException e) {
			// the form changed under the painter; the next paint catches up
			repaint();
		}
	}

	private void paintForm(Graphics g, Form form) {
		if (form == null)
			return;
		if (form instanceof Dialog)
			paintForm(g, ((Dialog) form).previous);
		form.layoutTree();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(form.layoutX, form.layoutY, form.width, form.height);
		g.translate(form.layoutX, form.layoutY);
		form.paint(g);
		g.translate(-form.layoutX, -form.layoutY);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** Fills width x height at g's origin with an ARGB colour. */
	static void fillTranslucent(Graphics g, int width, int height, int argb) {
		if (width <= 0 || height <= 0)
			return;
		javax.microedition.lcdui.Image fill = instance.translucent;
		if (fill == null || fill.getWidth() != width || fill.getHeight() != height || instance.translucentColor != argb) {
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = argb;
			fill = javax.microedition.lcdui.Image.createRGBImage(pixels, width, height, true);
			instance.translucent = fill;
			instance.translucentColor = argb;
		}
		g.drawImage(fill, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void pointerPressed(final int x, final int y) {
		post(new Runnable() {
			public void run() {
				if (current != null)
					current.pointerPressed(x, y);
			}
		});
	}

	protected void pointerDragged(final int x, final int y) {
		post(new Runnable() {
			public void run() {
				if (current != null)
					current.pointerDragged(x, y);
			}
		});
	}

	protected void pointerReleased(final int x, final int y) {
		post(new Runnable() {
			public void run() {
				Form form = current;
				if (form != null) {
					form.pointerReleased(x, y);
					form.releasePressed();
				}
			}
		});
	}

	protected void keyPressed(int keyCode) {
		final int action = getGameAction(keyCode);
		post(new Runnable() {
			public void run() {
				if (current != null)
					current.keyAction(action);
			}
		});
	}

	/** Opens the phone's editor on the text area; OK puts the new text in. */
	void edit(TextArea area) {
		String text = area.getText();
		int size = Math.max(area.getMaxSize(), text.length());
		String title = area.getHintLabel().getText();
		TextBox box;
		try {
			box = new TextBox(title, text, size, area.getConstraint());
		} catch (IllegalArgumentException e) {
			box = new TextBox(title, "", size, area.getConstraint());
		}
		if (okCommand == null) {
			UIManager ui = UIManager.getInstance();
			okCommand = new Command(ui.localize("ok", "OK"), Command.OK, 1);
			cancelCommand = new Command(ui.localize("cancel", "Cancel"), Command.CANCEL, 1);
		}
		box.addCommand(okCommand);
		box.addCommand(cancelCommand);
		box.setCommandListener(this);
		editor = box;
		edited = area;
		phone.setCurrent(box);
	}

	public void commandAction(Command c, Displayable d) {
		if (d != editor)
			return;
		final TextArea area = edited;
		final String text = editor.getString();
		final boolean ok = c == okCommand;
		editor = null;
		edited = null;
		phone.setCurrent(this);
		post(new Runnable() {
			public void run() {
				if (ok)
					area.setText(text);
				repaint();
			}
		});
	}
}
