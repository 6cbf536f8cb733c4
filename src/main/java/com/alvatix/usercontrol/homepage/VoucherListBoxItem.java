/*
 * Builds one voucher row of fixed height 182 on a coordinate layout. A full-size button sits
 * behind everything and passes the voucher to sendListener when it fires. A thumbnail sits at the
 * top left with up to three wrapped title lines beside it. Expiry and download-count lines go
 * below the thumbnail, and an SMS icon goes in the bottom-right corner when the voucher allows it.
 * getImageControl hands out the thumbnail control, which stays null for a row built from a null
 * preview.
 */
package com.alvatix.usercontrol.homepage;

import com.alvatix.data.VoucherPreview;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ImageControl;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.CalendarFormat;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class VoucherListBoxItem extends ListBoxItem
{

    /**
     * Row height in pixels; the SMS icon is also placed against this bottom edge.
     */
    private final int Height = 182;
    private final int Vertical_Margin = 10;
    private final int Horizontal_Margin = 5;
    /**
     * Stays null when the constructor returns early on a null preview, and getImageControl then
     * returns that null.
     */
    private ImageControl imageControl = null;

    public VoucherListBoxItem(final VoucherPreview voucherPreview)
    {
        this.self.setPreferredW(ListBoxItem.Width);
        this.self.setPreferredH(this.Height);
        this.self.setLayout(new CoordinateLayout(ListBoxItem.Width, this.Height));

        // A null preview still yields an empty row at full size, because the size and layout are
        // set before this check.
        if (voucherPreview == null)
        {
            return;
        }

        //背景
        final Button itemButton = UserInterface.createListBoxItemButton();
        this.self.addComponent(itemButton);
        itemButton.setX(0);
        itemButton.setY(0);
        itemButton.setPreferredW(ListBoxItem.Width);
        itemButton.setPreferredH(this.Height);
        // The listener captures the final voucherPreview, so each row reports its own voucher when
        // its background button fires.
        itemButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){VoucherListBoxItem.this.sendListener(voucherPreview);}});

        //购物券图片区域的宽度和高度
        this.imageControl = new ImageControl(UserInterface.TINY_IMAGE_WIDTH, UserInterface.TINY_IMAGE_HEIGHT);

        //将购物券图片控件放入列表项内
        this.self.addComponent(this.imageControl);
        this.imageControl.setX(this.Horizontal_Margin);
        this.imageControl.setY(this.Vertical_Margin);

        //购物券图片区域
        if (voucherPreview.image != null)
        {
            // Without an image the control is still added and sized, so the text keeps the same
            // offset as rows that have one.
            this.imageControl.setImage(voucherPreview.image, false);
        }

        //购物券说明区域
        final int labelX = this.Vertical_Margin + this.imageControl.getPreferredW();
        // Each title line gets a third of the thumbnail height, so three lines together span the
        // thumbnail's height.
        final int labelHeight = this.imageControl.getPreferredH() / 3;

        String tmpString;
        //购物券标题
        if (voucherPreview.title != null)
        {
            // The wrap width is what remains after the thumbnail and three horizontal margins:
            // Width - thumbnail width - 15.
            final Vector titleVector = Methods.splitString(voucherPreview.title, UserInterface.FONT_NORMAL, 0, ListBoxItem.Width - this.imageControl.getPreferredW() - 3 * Horizontal_Margin);
            final int titleRowCount = Math.min(3, titleVector.size());
            for (int i = 0; i < titleRowCount; i++)
            {
                tmpString = (String) titleVector.elementAt(i);
                if (i == 2 && titleVector.size() > 3)//当有3行以上的数据时，将第3行打印为......
                {
                    tmpString = tmpString.substring(0, tmpString.length() - 1) + "...";
                }
                final Label nameLabel = new Label(tmpString);
                this.self.addComponent(nameLabel);
                nameLabel.setX(labelX);
                nameLabel.setY(this.Vertical_Margin + i * labelHeight);
            }
        }

        //购物券有效时间
        int y = this.Vertical_Margin + this.imageControl.getPreferredH() + Horizontal_Margin;
        Label expireTimeLabel = null;
        if (voucherPreview.expireTime != null)
        {
            // The check is on expireTime, but the displayed date is formatted from
            // expireTimeCalendar.
            tmpString = "有效时间：" + CalendarFormat.toYMD(voucherPreview.expireTimeCalendar);
            expireTimeLabel = new Label(tmpString);
            this.self.addComponent(expireTimeLabel);
            expireTimeLabel.setX(Horizontal_Margin);
            expireTimeLabel.setY(y);
            expireTimeLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
            expireTimeLabel.getStyle().setFgColor(0x8a9fb6);
        }

        //下载次数
        if (voucherPreview.downloadCount != null)
        {
            // Moves down by the expiry label's height plus 5 only if that label was created;
            // otherwise the download count takes the expiry line's position.
            y += expireTimeLabel == null ? 0 : expireTimeLabel.getPreferredH() + Horizontal_Margin;

            tmpString = "下载次数：" + voucherPreview.downloadCount;
            final Label downloadLabel = UserInterface.createLongAreaLabel(tmpString, 230);
            this.self.addComponent(downloadLabel);
            downloadLabel.setX(Horizontal_Margin);
            downloadLabel.setY(y);
        }

        //可发送短信图标
        if (voucherPreview.canSendSms != null && voucherPreview.canSendSms.booleanValue() == true)
        {
            final Label canSendSmsLabel = new Label();
            this.self.addComponent(canSendSmsLabel);
            canSendSmsLabel.getStyle().setBgImage(UserImages.HOMEPAGE_VOUCHER_SMS_IMAGE);
            canSendSmsLabel.setPreferredW(UserImages.HOMEPAGE_VOUCHER_SMS_IMAGE.getWidth());
            canSendSmsLabel.setPreferredH(UserImages.HOMEPAGE_VOUCHER_SMS_IMAGE.getHeight());
            // Anchored to the right and bottom edges: x = Width - icon width, y = 182 - icon
            // height.
            canSendSmsLabel.setX(ListBoxItem.Width - canSendSmsLabel.getPreferredW());
            canSendSmsLabel.setY(this.Height - canSendSmsLabel.getPreferredH());
        }
    }

    public ImageControl getImageControl()
    {
        return this.imageControl;
    }

}
