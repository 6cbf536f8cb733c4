/*
 * Check-box button that flips isChecked on each click and shows one of four icons, chosen by the
 * checked state and by whether clickButton is enabled. setEnabled and setChecked both pick the
 * icon by that same rule.
 */
package com.alvatix.usercontrol;

import com.alvatix.utils.UserImages;
import com.sun.lwuit.Container;

public class MultiRowCheckButton extends MultiRowButton {

	public MultiRowCheckButton(String title, Container content) {
		super(UserImages.ALVATIX_UNCHECKED_ICON_IMAGE, title, content);
	}

	private boolean isChecked = false;

	/**
	 * Runs before the group listeners, so getCheckedState already sees the new value.
	 */
	protected void onClicked() {
			isChecked = !isChecked;
			iconLabel.setIcon(isChecked ? UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE);
	}

	public void setEnabled(boolean enabled){
		if (enabled) {
			iconLabel.setIcon(isChecked?UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE);
		} else {
			iconLabel.setIcon(isChecked?UserImages.ALVATIX_CHECKED_DISABLED_ICON_IMAGE:UserImages.ALVATIX_UNCHECKED_DISABLED_ICON_IMAGE);
		}
		
		clickButton.setEnabled(enabled);
	}
	
	/**
	 * Does not notify click listeners; only the stored state and the icon change.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		
		if (clickButton.isEnabled()) {
			iconLabel.setIcon(isChecked ? UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE);
		} else {
			iconLabel.setIcon(isChecked?UserImages.ALVATIX_CHECKED_DISABLED_ICON_IMAGE:UserImages.ALVATIX_UNCHECKED_DISABLED_ICON_IMAGE);
		}

	}

	public boolean isChecked() {
		return isChecked;
	}
}
