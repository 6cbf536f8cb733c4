/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): the theme every new
 * component's styles start from, and the words of the phone's own screens.
 *
 * Theme keys are "<type>.<property>" (types Component, Container, Label, Button, TextArea, Form,
 * Dialog; a type without a value takes the Component one), with Integer values for fgColor,
 * bgColor and transparency, int[] {top, bottom, left, right} for margin and padding, and a Font
 * for font.
 */
package com.sun.lwuit.plaf;

import com.sun.lwuit.Font;

import java.util.Hashtable;

public class UIManager {
	private static final UIManager instance = new UIManager();

	private Hashtable theme = new Hashtable();
	private Hashtable bundle = new Hashtable();
	private final LookAndFeel lookAndFeel = new LookAndFeel();

	public static UIManager getInstance() {
		return instance;
	}

	public void setThemeProps(Hashtable themeProps) {
		theme = themeProps;
	}

	public void setResourceBundle(Hashtable resourceBundle) {
		bundle = resourceBundle;
	}

	public LookAndFeel getLookAndFeel() {
		return lookAndFeel;
	}

	/** The word for a key of the resource bundle, or the default when it has none. */
	public String localize(String key, String defaultValue) {
		Object value = bundle.get(key);
		return value == null ? defaultValue : (String) value;
	}

	/** A new style for a component of the given type, as the theme sets it. */
	public Style getComponentStyle(String id) {
		Style style = new Style();
		Object value;
		if ((value = get(id, "fgColor")) != null)
			style.setFgColor(((Integer) value).intValue());
		if ((value = get(id, "bgColor")) != null)
			style.setBgColor(((Integer) value).intValue());
		if ((value = get(id, "transparency")) != null)
			style.setBgTransparency(((Integer) value).intValue());
		if ((value = get(id, "margin")) != null) {
			int[] sides = (int[]) value;
			style.setMargin(sides[0], sides[1], sides[2], sides[3]);
		}
		if ((value = get(id, "padding")) != null) {
			int[] sides = (int[]) value;
			style.setPadding(sides[0], sides[1], sides[2], sides[3]);
		}
		value = get(id, "font");
		style.setFont(value != null ? (Font) value
				: Font.createSystemFont(Font.FACE_SYSTEM, 0, Font.SIZE_MEDIUM));
		return style;
	}

	private Object get(String id, String property) {
		Object value = theme.get(id + "." + property);
		return value != null ? value : theme.get("Component." + property);
	}
}
