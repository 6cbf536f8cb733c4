/*
 * Builds a list row showing a business's name, address and phone number as stacked text lines,
 * with a height sized to the wrapped text. Each of the three texts is wrapped to 330 pixels on its
 * own. The pieces are joined in the order title, address, phone into one array that a single
 * LabelGroup draws over the shared list background image. No action listener is attached here.
 */
package com.alvatix.usercontrol.listpage;

import com.alvatix.data.BusinessInfo;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class BusinessListBoxItem extends ListBoxItem
{

    public BusinessListBoxItem(final BusinessInfo businessInfo)
    {
        final int Label_Height = 30;
        final int Hor_Margin = 10;
        final int Ver_Margin = 15;
        // 350 minus both side margins, which is 330 pixels of text width.
        final int Label_Width = 350 - 2 * Hor_Margin;

        // Returning here leaves the row with no preferred size, layout or content set by this
        // constructor.
        if (businessInfo == null)
        {
            return;
        }

        //分行，设置商户显示的内容
        final Vector titleVector = Methods.splitString(businessInfo.title.trim(), UserInterface.FONT_NORMAL, 0, Label_Width);
        // A null result from splitString counts as zero lines for this section.
        final int titleRow = titleVector == null ? 0 : titleVector.size();

        final Vector addressVector = Methods.splitString("地址:" + (Methods.isNullOrWhitespace(businessInfo.address) ? "暂未提供" : businessInfo.address), UserInterface.FONT_NORMAL, 0, Label_Width);
        final int addressRow = addressVector == null ? 0 : addressVector.size();

        // The phone uses the same placeholder rule as the address, so it always contributes its
        // prefix line.
        final Vector phoneVector = Methods.splitString("电话:" + (Methods.isNullOrWhitespace(businessInfo.phone) ? "暂未提供" : businessInfo.phone), UserInterface.FONT_NORMAL, 0, Label_Width);
        final int phoneRow = phoneVector == null ? 0 : phoneVector.size();

        // One slot for every wrapped line of all three sections, filled in section order.
        final String[] strings = new String[titleRow + addressRow + phoneRow];
        for (int i = 0; i < strings.length; i++)
        {
            if (i < titleRow)
            {
                strings[i] = (String) titleVector.elementAt(i);
            }
            else if (i < titleRow + addressRow)
            {
                strings[i] = (String) addressVector.elementAt(i - titleRow);
            }
            else
            {
                // Example: with 1 title line and 2 address lines, index 3 is the first phone line,
                // because 3 - 1 - 2 = 0.
                strings[i] = (String) phoneVector.elementAt(i - titleRow - addressRow);
            }
        }

        // Example: 1 + 2 + 1 lines give 15*2 + 4*30 = 150 pixels.
        final int Height = Ver_Margin * 2 + (titleRow + addressRow + phoneRow) * Label_Height;

        this.self.setPreferredW(ListBoxItem.Width);
        this.self.setPreferredH(Height);
        this.self.setLayout(new CoordinateLayout(ListBoxItem.Width, Height));

        //列表项背景
        this.self.getStyle().setBgImage(UserImages.ALVATIX_LISTBOXITEM_BG_IMAGE);

        //主体显示内容：商户名称，地址，电话
        final LabelGroup labelGroup = new LabelGroup(strings, UserInterface.FONT_NORMAL, 0x62778a, Label_Height);
        this.self.addComponent(labelGroup);
        labelGroup.setX(Hor_Margin);
        labelGroup.setY(Ver_Margin);
    }

}
