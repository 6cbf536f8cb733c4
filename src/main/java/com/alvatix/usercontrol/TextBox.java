/*
 * Text input drawn over a fixed background image, with a regular or short image set chosen at
 * construction. The container takes its size from the background and places one TextArea inside it
 * by coordinates. A focus listener on the TextArea swaps the container background between normal
 * and focused images. The remaining methods pass through to the TextArea.
 */
package com.alvatix.usercontrol;

import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Style;

public class TextBox extends Container {

	private TextBox self = null;
	protected TextArea textArea = null;
	private Image bgImage = null;
	private Image focusedBgImage = null;
	private Image disabledBgImage = null;

	public TextBox() {
		this(false);
	}

	public TextBox(boolean isShort) {
		self = this;
		this.bgImage = isShort ? UserImages.ALVATIX_TEXTBOX_SHORT_BG_IMAGE : UserImages.ALVATIX_TEXTBOX_BG_IMAGE;
		this.focusedBgImage = isShort ? UserImages.ALVATIX_TEXTBOX_SHORT_FOCUSED_BG_IMAGE : UserImages.ALVATIX_TEXTBOX_FOCUSED_BG_IMAGE;
		this.disabledBgImage = isShort ? UserImages.ALVATIX_TEXTBOX_SHORT_DISABLED_BG_IMAGE : UserImages.ALVATIX_TEXTBOX_DISABLED_BG_IMAGE;
		self.setPreferredW(this.bgImage.getWidth());
		self.setPreferredH(this.bgImage.getHeight());
		// Layout is sized to the background, so the text area position below is in background
		// pixels.
		self.setLayout(new CoordinateLayout(getPreferredW(), getPreferredH()));
		self.getStyle().setBgImage(this.bgImage);
		self.getDisabledStyle().setBgImage(this.disabledBgImage);
		textArea = UserInterface.createTextArea();
		self.addComponent(textArea);
		// Indented 5 pixels and narrowed by 5, so its right edge meets the container's right edge.
		textArea.setPreferredW(getPreferredW() - 5);
		textArea.setX(5);
		// Centers vertically: a 60-high box with a 40-high text area gives y 10.
		textArea.setY((getPreferredH() - textArea.getPreferredH()) / 2);
		textArea.addFocusListener(new FocusListener() {

			public void focusLost(Component cmp) {
				self.getStyle().setBgImage(bgImage);
				Form form = self.getComponentForm();
				if (form != null) {
					form.repaint();
				}
			}

			public void focusGained(Component cmp) {
				self.getStyle().setBgImage(focusedBgImage);
				Form form = self.getComponentForm();
				if (form != null) {
					form.repaint();
				}
			}
		});
	}

	/**
	 * Delegates first because the TextArea must exist before its constraint can be set.
	 */
	public TextBox(int constraint) {
		this();
		self.setConstraint(constraint);
	}

	public TextBox(boolean isShort, int constraint) {
		this(isShort);
		self.setConstraint(constraint);
	}

	public void setHint(String hint) {
		this.textArea.setHint(hint);
	}

	public void setText(String text) {
		this.textArea.setText(text);
	}

	public String getText() {
		return this.textArea.getText();
	}

	public void setConstraint(int constraint) {
		this.textArea.setConstraint(constraint);
	}

	/**
	 * Applies the color to each style the helper returns for the text area, so the color holds in
	 * every state those styles cover.
	 */
	public void setFgColor(int fgColor) {
		Style[] styles = UserInterface.getComponentStyles(textArea);
		for (int i = 0; i < styles.length; i++) {
			styles[i].setFgColor(fgColor);
		}
	}

	/**
	 * Passing false does nothing; focus is never removed here.
	 */
	public void setFocus(boolean focused) {
		Form form = self.getComponentForm();
		if (form != null && focused) {
			form.setFocused(this.textArea);
			form.repaint();
		}
	}
}
