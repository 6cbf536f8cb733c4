/*
 * Turns an ItemButton row into a toggle whose icon shows its state. Its constructor registers a
 * click listener on the row that flips the state, swaps the icon through setIcon, and notifies the
 * CheckButtonCheckedListeners with the new value. setChecked takes the same steps from code.
 */
package com.alvatix.usercontrol;

import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.listener.CheckButtonCheckedListener;
import com.alvatix.utils.UserImages;

import java.util.Vector;

public class ItemCheckButton extends ItemButton {

    private boolean isChecked = false;
    /**
     * Created on the first add of a checked listener.
     */
    private Vector checkAllListener = null;

    public ItemCheckButton(int type, String text, boolean defaultChecked) {
        super(type, text, defaultChecked ? UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE, false);
        isChecked = defaultChecked;
        // Registered before any caller's listener, so click listeners added later already see the
        // new state; clearClickedListener on this row removes this toggle too.
        self.addClickedListener(new ButtonClickedListener() {

            public void onClicked(Object sender) {
                isChecked = !isChecked;
                ((ItemButton) sender).setIcon(isChecked ? UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE);
                sendCheckedListener(isChecked);
            }
        });
    }

    public ItemCheckButton(int type, String text) {
        this(type, text, false);
    }

    public void addCheckedListener(CheckButtonCheckedListener listener) {
        if (checkAllListener == null) {
            checkAllListener = new Vector();
        }
        checkAllListener.addElement(listener);
    }

    public void sendCheckedListener(boolean isChecked) {
        if (checkAllListener != null) {
            for (int i = 0; i < checkAllListener.size(); i++) {
                Object o = checkAllListener.elementAt(i);
                if (o != null && o instanceof CheckButtonCheckedListener) {
                    ((CheckButtonCheckedListener) o).onChanged(isChecked);
                }
            }
        }
    }

    /**
     * @param isChecked the isChecked to set
     */
    public void setChecked(boolean isChecked) {
        // Returns early on no change, so listeners see only real changes.
        if (isChecked == this.isChecked) {
            return;
        }
        this.isChecked = isChecked;
        setIcon(isChecked ? UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE);
        sendCheckedListener(isChecked);
    }

    /**
     * @return the isChecked
     */
    public boolean isChecked() {
        return isChecked;
    }
}
