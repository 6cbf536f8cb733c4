/*
 * Builds one 55-pixel-high city row: a button spanning the row hands the City to sendListener when
 * pressed, and the city's short name, if present, is drawn 10 pixels from the left and centred
 * vertically.
 */
package com.alvatix.usercontrol.findcityspage;

import com.alvatix.data.City;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

public class CityListBoxItem extends ListBoxItem {
    private static final int Height = 55;
    private static final int Horizontal_Margin = 10;

    public CityListBoxItem(final City city) {
        self.setPreferredW(Width);
        self.setPreferredH(Height);
        self.setLayout(new CoordinateLayout(Width, Height));

        // A null city still yields a blank row of full size, with no button and so nothing to
        // press.
        if (city == null) {
            return;
        }

        final Button itemButton = UserInterface.createListBoxItemButton();
        self.addComponent(itemButton);
        itemButton.setX(0);
        itemButton.setY(0);
        itemButton.setPreferredW(Width);
        itemButton.setPreferredH(Height);
        itemButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendListener(city);
            }
        });

        if (city.shortName != null) {
            Label label = new Label(city.shortName);
            self.addComponent(label);
            label.setX(Horizontal_Margin);
            // Vertical centring: a label 21 pixels high lands at y 17.
            label.setY((Height - label.getPreferredH()) / 2);
            label.getStyle().setFgColor(0x54779b);
        }
    }
}
