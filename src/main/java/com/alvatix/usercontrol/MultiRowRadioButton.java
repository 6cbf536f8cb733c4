/*
 * Radio-style row built on MultiRowButton that tracks its own selected flag and shows one of four
 * icons, chosen from the pair selected/unselected and enabled/disabled. A click only ever selects;
 * setSelected is the only way back to unselected.
 */
package com.alvatix.usercontrol;

import com.alvatix.utils.UserImages;
import com.sun.lwuit.Container;

public class MultiRowRadioButton extends MultiRowButton{

	private boolean isSelected = false;

	public MultiRowRadioButton(String text, Container checkContainer) {
		super(UserImages.ALVATIX_UNSELECTED_ICON_IMAGE, text, checkContainer);
	}

	/**
	 * Sets the enabled selected icon without checking whether the button is enabled.
	 */
	protected void onClicked() {
		isSelected = true;
		iconLabel.setIcon(UserImages.ALVATIX_SELECTED_ICON_IMAGE);
	}

	/**
	 * Picks the icon from the stored selection first, then enables the button, so the icon and
	 * enabled state change together.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled) {
			iconLabel.setIcon(isSelected ? UserImages.ALVATIX_SELECTED_ICON_IMAGE : UserImages.ALVATIX_UNSELECTED_ICON_IMAGE);
		} else {
			iconLabel.setIcon(isSelected ? UserImages.ALVATIX_SELECTED_DISABLED_ICON_IMAGE : UserImages.ALVATIX_UNSELECTED_DISABLED_ICON_IMAGE);
		}
		clickButton.setEnabled(enabled);
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		// Reads the button's current enabled state so the new selection gets the disabled icon
		// variant while the row is disabled.
		if (clickButton.isEnabled()) {
			iconLabel.setIcon(isSelected ? UserImages.ALVATIX_SELECTED_ICON_IMAGE : UserImages.ALVATIX_UNSELECTED_ICON_IMAGE);
		} else {
			iconLabel.setIcon(isSelected ? UserImages.ALVATIX_SELECTED_DISABLED_ICON_IMAGE : UserImages.ALVATIX_UNSELECTED_DISABLED_ICON_IMAGE);
		}
	}

	public boolean isSelected() {
		return this.isSelected;
	}
}
