/*
 * Builds a clickable list row showing a business's name and phone number, with a height sized to
 * the wrapped text. The untrimmed title and the prefixed phone are each wrapped to 340 pixels and
 * joined into one array for a LabelGroup. A full-size button is placed underneath the labels, and
 * pressing it passes the captured business to sendListener.
 */
package com.alvatix.usercontrol.listpage;

import com.alvatix.data.BusinessInfo;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class PhoneListBoxItem extends ListBoxItem
{

    private final int Label_Height = 30;
    private final int Hor_Margin = 10;
    private final int Ver_Margin = 15;
    /**
     * The wrap width used for both the title and the phone text.
     */
    private final int Label_Width = 340;

    public PhoneListBoxItem(final BusinessInfo businessInfo)
    {
        // Returning here leaves the row with no preferred size, layout, background or listener set
        // by this constructor.
        if (businessInfo == null)
        {
            return;
        }

        //分行，设置商户显示的内容
        final Vector titleVector = Methods.splitString(businessInfo.title, UserInterface.FONT_NORMAL, 0, Label_Width);
        // A null result from splitString counts as zero lines for the title.
        final int titleRow = titleVector == null ? 0 : titleVector.size();

        // A missing or blank phone becomes a placeholder, so at least one phone line is expected.
        final Vector phoneVector = Methods.splitString("电话:" + (Methods.isNullOrWhitespace(businessInfo.phone) ? "暂未提供" : businessInfo.phone), UserInterface.FONT_NORMAL, 0, Label_Width);
        final int phoneRow = phoneVector == null ? 0 : phoneVector.size();

        // Title lines come first and phone lines follow, with each phone index being i - titleRow.
        final String[] strings = new String[titleRow + phoneRow];
        for (int i = 0; i < strings.length; i++)
        {
            if (i < titleRow)
            {
                strings[i] = (String) titleVector.elementAt(i);
            }
            else
            {
                strings[i] = (String) phoneVector.elementAt(i - titleRow);
            }
        }

        // Example: 2 title lines and 1 phone line give 15*2 + 3*30 = 120 pixels, and the button
        // below uses the same height.
        final int Height = Ver_Margin * 2 + strings.length * Label_Height;

        this.self.setPreferredW(ListBoxItem.Width);
        this.self.setPreferredH(Height);
        this.self.setLayout(new CoordinateLayout(ListBoxItem.Width, Height));

        //列表项背景
        final Button background = UserInterface.createListBoxItemButton();
        this.self.addComponent(background);
        background.setX(0);
        background.setY(0);
        background.setPreferredW(ListBoxItem.Width);
        background.setPreferredH(Height);
        background.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                // Passes the business captured by this row's constructor to the sendListener
                // inherited from ListBoxItem.
                PhoneListBoxItem.this.sendListener(businessInfo);
            }

        });

        //主体显示内容：商户名称，电话
        final LabelGroup labelGroup = new LabelGroup(strings, UserInterface.FONT_NORMAL, 0x62778a, Label_Height);
        this.self.addComponent(labelGroup);
        labelGroup.setX(Hor_Margin);
        labelGroup.setY(Ver_Margin);

    }

}
