/*
 * Stacks the given ItemButtons from the top at x 0 in a coordinate-laid container, sized to the
 * widest button by the sum of their heights. A null or empty array leaves an empty container with
 * no layout or size set.
 */
package com.alvatix.usercontrol;

import com.sun.lwuit.Container;
import com.sun.lwuit.layouts.CoordinateLayout;

public class ItemButtonGroup extends Container {

    public ItemButtonGroup(ItemButton[] itemButtons) {
        if (itemButtons == null || itemButtons.length <= 0) {
            return;
        }
        int width = 0;
        int height = 0;
        for (int i = 0; i < itemButtons.length; i++) {
            int x = 0, y = height;
            width = Math.max(width, itemButtons[i].getPreferredW());
            height += itemButtons[i].getPreferredH();
            itemButtons[i].setX(x);
            itemButtons[i].setY(y);
            addComponent(itemButtons[i]);
        }
        setLayout(new CoordinateLayout(width, height));
        setPreferredW(width);
        setPreferredH(height);
    }
}
