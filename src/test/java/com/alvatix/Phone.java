package com.alvatix;

import com.alvatix.pages.FindCitysPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.LogPage;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import shopserver.ShopServer;

/**
 * Runs the app as a person does: the MIDlet in MicroEmulator (headless, in this JVM) against the
 * shop server stand-in, driven by taps and typing through the screen's own entry points.
 */
public final class Phone {
	public static ShopServer server;
	/** the URLs the app handed to the phone (tel:, sms:, the browser) */
	public static final List<String> requests = new ArrayList<String>();

	private static final String PLATFORM_REQUEST = "MIDlet requests that the device handle the following URL: ";

	private Phone() {
	}

	/** Starts the server stand-in and the app, with empty record stores. */
	public static void start() throws Exception {
		server = ShopServer.start(0);
		// These properties route every HttpURLConnection in this JVM to the local server, whatever
		// its host name; the emulated app and MyAccountTest.call use them alike.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// URLs from platformRequest only show up as emulator messages; they can arrive on another
		// thread, hence the lock.
		Message.addListener((level, title, text, throwable) -> {
			if (text != null && text.startsWith(PLATFORM_REQUEST)) {
				synchronized (requests) {
					requests.add(text.substring(PLATFORM_REQUEST.length()));
				}
			}
		});
		// "--appclassloader system" loads the MIDlet with the tests' own class loader, so
		// Main.clientInfo and Main.mainMIDlet are the app's live objects.
		Headless.main(new String[] { "--appclassloader", "system", "--device", "phone/device.xml",
				"--propertiesjad", "target/alvatix.jad", "com.alvatix.Main" });
	}

	/** Sends the app's requests to a closed port until online(true), as when the network is gone. */
	public static void online(boolean on) {
		System.setProperty("http.proxyPort", on ? String.valueOf(server.getPort()) : "9");
	}

	/** Starts the app and picks the city on the city picker of the first start. */
	public static void startIn(String city) throws Exception {
		start();
		waitFor(FindCitysPage.class);
		tap(city);
		waitFor(HomePage.class);
	}

	/** Logs in from the home page's 我的 tab, with the password of the stand-in's accounts. */
	public static void logIn(String user) {
		waitFor(HomePage.class);
		tapTab(2);
		tap("登录");
		waitFor(LogPage.class);
		type("邮箱/手机号", user);
		type("请输入密码", "test1234");
		tap("登录");
		waitFor(HomePage.class);
		waitForText("退出登录");
	}

	/** Logs out from the home page's 我的 tab, then logs in as the user. */
	public static void switchTo(String user) {
		waitFor(HomePage.class);
		tapTab(2);
		tap("退出登录");
		waitFor(com.alvatix.dialogs.MessageBox.class);
		tap("确定");
		logIn(user);
	}

	public static Form form() {
		Display display = Display.getInstance();
		return display == null ? null : display.getCurrent();
	}

	/** Waits until the form of that class is on the screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Form> T waitFor(Class<T> formClass) {
		waitUntil(formClass.getSimpleName() + " shown", () -> formClass.isInstance(form()));
		return (T) form();
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		// A 20 s limit, polled every 50 ms; the failure message lists what the screen shows.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; the screen shows " + texts());
			pause(50);
		}
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Turns an interrupt into a test failure, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** Waits until some text on the screen contains the given text. */
	public static void waitForText(String text) {
		waitUntil("\"" + text + "\"", () -> find(text) != null);
	}

	public static boolean shows(String text) {
		return find(text) != null;
	}

	/** The texts the current form shows, labels, buttons and text fields, in drawing order. */
	public static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		List<Component> all = new ArrayList<Component>();
		Form form = form();
		if (form != null) {
			collect(form, all);
			// The title area comes after the form body, so find only settles on a title text when
			// nothing later contains the text.
			collect(form.getTitleArea(), all);
		}
		for (Component c : all) {
			String text = textOf(c);
			if (text != null && text.length() > 0)
				texts.add(text);
		}
		return texts;
	}

	/**
	 * Taps the visible component whose text contains the given text, waiting for it to show and
	 * to stay where it is, as a list being rebuilt moves its rows.
	 */
	public static void tap(String text) {
		waitForText(text);
		Component c = find(text);
		// The same component has to be found at the same y 100 ms apart; after 20 tries (about 2
		// s) it is tapped anyway.
		for (int i = 0; i < 20; i++) {
			int y = c.getAbsoluteY();
			pause(100);
			Component again = find(text);
			if (again == c && c.getAbsoluteY() == y)
				break;
			waitForText(text);
			c = find(text);
		}
		tap(c);
	}

	/** Taps the middle of the component, scrolling its list to it first as a finger would. */
	public static void tap(Component c) {
		scrollTo(c);
		// At least 1 px in, so a component with a zero preferred size still gets a point inside
		// it.
		int x = c.getAbsoluteX() + Math.max(1, c.getPreferredW() / 2);
		int y = c.getAbsoluteY() + Math.max(1, c.getPreferredH() / 2);
		DisplayAccess screen = screen();
		screen.pointerPressed(x, y);
		screen.pointerReleased(x, y);
		pause(200);
	}

	/** Taps the visible button or label that shows the icon, such as the title bar's back button. */
	public static void tapIcon(com.sun.lwuit.Image icon) {
		waitUntil("an icon", () -> findIcon(icon) != null);
		tap(findIcon(icon));
	}

	/** The first visible component of that kind on the current form, or null. */
	public static <T extends Component> T first(Class<T> kind) {
		List<T> all = all(kind);
		return all.isEmpty() ? null : all.get(0);
	}

	/** The visible components of that kind on the current form. */
	public static <T extends Component> List<T> all(Class<T> kind) {
		List<Component> all = new ArrayList<Component>();
		collect(form(), all);
		List<T> found = new ArrayList<T>();
		for (Component c : all) {
			if (kind.isInstance(c))
				found.add(kind.cast(c));
		}
		return found;
	}

	/** Whether a visible button or label shows the icon. */
	public static boolean findIconShown(com.sun.lwuit.Image icon) {
		return findIcon(icon) != null;
	}

	/** Taps a tab of the page's tab bar, counted from 0 at the left. */
	public static void tapTab(int index) {
		List<Component> all = new ArrayList<Component>();
		collect(form(), all);
		for (Component c : all) {
			if (c instanceof com.alvatix.usercontrol.TabControl) {
				tap(((Container) c).getComponentAt(index));
				return;
			}
		}
		throw new AssertionError("no tab bar; the screen shows " + texts());
	}

	private static Component findIcon(com.sun.lwuit.Image icon) {
		List<Component> all = new ArrayList<Component>();
		Form form = form();
		if (form == null)
			return null;
		collect(form.getTitleArea(), all);
		collect(form, all);
		for (Component c : all) {
			// Icons are compared by identity: only the very Image object from UserImages matches.
			if (c instanceof Label && ((Label) c).getIcon() == icon)
				return c;
		}
		return null;
	}

	/**
	 * Types into the field that shows the given hint or text: a tap opens the phone's editor, the
	 * value is typed there and its OK command pressed.
	 */
	public static void type(String field, String value) {
		waitUntil("a field \"" + field + "\"", () -> field(field) != null);
		final TextArea area = field(field);
		tap(area);
		// Tapping a LWUIT text field opens the phone's own TextBox, where the value is typed.
		waitUntil("the phone's editor", () -> screen().getCurrent() instanceof TextBox);
		TextBox editor = (TextBox) screen().getCurrent();
		editor.setString(value);
		screen().commandAction(command(editor, Command.OK), editor);
		// Waits until the OK has copied the value back into the LWUIT field.
		waitUntil("the typed text", () -> area.getText().equals(value));
	}

	/**
	 * The text field whose hint or text holds the given text, else the first one in what shows it
	 * or nearest around it, as a label names the field beside it.
	 */
	private static TextArea field(String field) {
		List<Component> all = new ArrayList<Component>();
		Form form = form();
		if (form == null)
			return null;
		collect(form, all);
		for (Component c : all) {
			if (c instanceof TextArea && (((TextArea) c).getHintLabel().getText().contains(field)
					|| ((TextArea) c).getText().contains(field)))
				return (TextArea) c;
		}
		// Otherwise climbs from the label holding the text and takes the first text field beneath
		// each parent in turn.
		for (Component c = find(field); c != null; c = c.getParent()) {
			TextArea area = c instanceof Container ? findTextArea((Container) c) : null;
			if (area != null)
				return area;
		}
		return null;
	}

	/** Presses a command of the phone's own screen, such as the editor's cancel. */
	public static Command command(Displayable d, int type) {
		try {
			// MIDP's Displayable has no public getter for its commands, so its getCommands method
			// is called by reflection.
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			Vector<?> commands = (Vector<?>) m.invoke(d);
			for (Object o : commands) {
				if (((Command) o).getCommandType() == type)
					return (Command) o;
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no command of type " + type);
	}

	public static DisplayAccess screen() {
		return MIDletBridge.getMIDletAccess(Main.mainMIDlet).getDisplayAccess();
	}

	/** The URLs handed to the phone so far. */
	public static List<String> requests() {
		synchronized (requests) {
			// A copy taken under the lock, so callers can iterate while the listener thread adds
			// more.
			return new ArrayList<String>(requests);
		}
	}

	private static void scrollTo(Component c) {
		for (Container p = c.getParent(); p != null; p = p.getParent()) {
			if (!p.isScrollableY())
				continue;
			int top = p.getAbsoluteY();
			int bottom = top + p.getPreferredH();
			int y = c.getAbsoluteY() + c.getPreferredH() / 2;
			int tries = 0;
			// Drags until the middle of the component is at least 5 px inside the view, at most 50
			// times. With top 100, bottom 400 and y 700, the step is min(150, 700 − 250) = 150.
			while ((y < top + 5 || y > bottom - 5) && tries++ < 50) {
				int step = Math.max(-(bottom - top) / 2, Math.min((bottom - top) / 2, y - (top + bottom) / 2));
				drag(p.getAbsoluteX() + 5, (top + bottom) / 2, step);
				final int before = y;
				long end = System.currentTimeMillis() + 2000;
				// Waits up to 2 s for the drag to move the component before measuring again.
				while ((y = c.getAbsoluteY() + c.getPreferredH() / 2) == before && System.currentTimeMillis() < end)
					pause(20);
			}
		}
	}

	/** Drags the finger up by dy pixels (down when negative), which scrolls the list under it. */
	public static void drag(int x, int y, int dy) {
		DisplayAccess screen = screen();
		screen.pointerPressed(x, y);
		for (int i = 1; i <= 4; i++)
			screen.pointerDragged(x, y - dy * i / 4);
		screen.pointerReleased(x, y - dy);
		pause(150);
	}

	/**
	 * The visible component that shows exactly the text, else the topmost one whose text holds
	 * it.
	 */
	public static Component find(String text) {
		List<Component> all = new ArrayList<Component>();
		Form form = form();
		if (form == null)
			return null;
		collect(form, all);
		collect(form.getTitleArea(), all);
		Component found = null;
		for (Component c : all) {
			String t = textOf(c);
			// An exact match wins at once; otherwise the last containing text in collection order
			// is kept.
			if (t != null && t.equals(text))
				return c;
			if (t != null && t.contains(text))
				found = c;
		}
		return found;
	}

	private static TextArea findTextArea(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponentAt(i);
			if (child instanceof TextArea)
				return (TextArea) child;
			if (child instanceof Container) {
				TextArea found = findTextArea((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		if (c instanceof Label)
			return ((Label) c).getText();
		if (c instanceof TextArea) {
			TextArea area = (TextArea) c;
			// An empty field yields its hint, so empty fields can be found by their hints.
			return area.getText().length() > 0 ? area.getText() : area.getHintLabel().getText();
		}
		return null;
	}

	private static void collect(Container c, List<Component> into) {
		// A hidden container hides its children, so none of them are collected.
		if (!c.isVisible())
			return;
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponentAt(i);
			if (!child.isVisible())
				continue;
			into.add(child);
			if (child instanceof Container)
				collect((Container) child, into);
		}
	}
}
