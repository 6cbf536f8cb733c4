/*
 * Builds one fixed 145-pixel-high deal row from a DealPreview: a thumbnail at the left, up to two
 * title lines, the current price and a struck-through market price aligned to the thumbnail's
 * bottom, a sales count and area line below, a looked badge and at most one status badge. A button
 * covering the whole row passes the DealPreview to sendListener when pressed. getImageControl
 * exposes the thumbnail control, and showLookedLabel adds or removes the looked badge after
 * construction.
 */
package com.alvatix.usercontrol.homepage;

import com.alvatix.Main;
import com.alvatix.data.DealPreview;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ImageControl;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class DealListBoxItem extends ListBoxItem {
    private final int Height = 145;
    private final int Vertical_Margin = 10;
    private final int Horizontal_Margin = 5;
    private ImageControl tinyImageControl;
    private Label lookedLabel;

    public DealListBoxItem(final DealPreview dealPreview) {
        tinyImageControl = null;
        lookedLabel = null;

        self.setPreferredW(Width);
        self.setPreferredH(Height);
        self.setLayout(new CoordinateLayout(Width, Height));

        // A null preview leaves an empty row of full size with no button.
        if (dealPreview == null) {
            return;
        }

        // The button is added first and spans the row; everything after it is positioned with
        // absolute coordinates.
        final Button itemButton = UserInterface.createListBoxItemButton();
        self.addComponent(itemButton);
        itemButton.setX(0);
        itemButton.setY(0);
        itemButton.setPreferredW(Width);
        itemButton.setPreferredH(Height);
        itemButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendListener(dealPreview);
            }
        });

        // The thumbnail height is also used to centre the looked badge.
        tinyImageControl = new ImageControl(UserInterface.TINY_IMAGE_WIDTH, UserInterface.TINY_IMAGE_HEIGHT);
        self.addComponent(tinyImageControl);
        tinyImageControl.setX(Horizontal_Margin + 2);
        tinyImageControl.setY(Vertical_Margin);
        // Without a tiny image the control is still added, and its preferred size still drives the
        // positions below.
        if (dealPreview.tinyImage != null) {
            tinyImageControl.setImage(dealPreview.tinyImage, false);
        }

        // Left edge of the text column is 5 + thumbnail width + thumbnail x (7), so an 80-pixel
        // thumbnail puts the text at x 92.
        final int rightPartX = Horizontal_Margin + tinyImageControl.getPreferredW() + tinyImageControl.getX();
        final int labelHeight = UserInterface.FONT_NORMAL.getHeight();

        if (dealPreview.middleTitle != null) {
            // Wrap width is the row width minus the thumbnail and three 5-pixel margins.
            Vector middleTitleVector = Methods.splitString(dealPreview.middleTitle, UserInterface.FONT_NORMAL, 0,
                                                           Width - tinyImageControl.getPreferredW() - Horizontal_Margin * 3);
            int middleTitleRowCount = Math.min(2, middleTitleVector.size());
            for (int i = 0; i < middleTitleRowCount; i ++) {
                String string = (String)middleTitleVector.elementAt(i);
                // When the title needs more than two lines, the second shown line loses its last
                // character and ends in "..." instead.
                if ((i == 1) && (middleTitleVector.size() > 2)) {
                    string = new StringBuffer(string.substring(0, string.length() - 1)).append("...").toString();
                }
                Label label = new Label(string);
                self.addComponent(label);
                label.setX(rightPartX);
                label.setY(Vertical_Margin + i * labelHeight);
            }
        }

	Label currentPriceLabel = null;
        // Bottom-aligns the large-font price with the thumbnail: y = 10 + TINY_IMAGE_HEIGHT -
        // large font height.
        if (dealPreview.currentPrice != null) {
            currentPriceLabel = new Label(new StringBuffer("\uffe5").append(Methods.formatPrice(dealPreview.currentPrice.doubleValue())).toString());
            self.addComponent(currentPriceLabel);
            currentPriceLabel.setX(rightPartX);
            currentPriceLabel.setY(Vertical_Margin + tinyImageControl.getPreferredH() - UserInterface.FONT_LARGE.getHeight());
            currentPriceLabel.getStyle().setFont(UserInterface.FONT_LARGE);
            currentPriceLabel.getStyle().setFgColor(0x54779b);
        }

        if (dealPreview.marketPrice != null) {
            Label marketPriceLabel = new Label(new StringBuffer("/ \uffe5").append(Methods.formatPrice(dealPreview.marketPrice.doubleValue())).toString());
            self.addComponent(marketPriceLabel);
            // Placed 5 pixels after the current price, or at the column start when there is no
            // current price.
            marketPriceLabel.setX(rightPartX + (currentPriceLabel == null ? 0 : (currentPriceLabel.getPreferredW() + 5)));
            // The extra (large - small) / 2 centres the small-font text inside the large-font
            // line; with font heights 24 and 16 it moves down 4 pixels.
            marketPriceLabel.setY(Vertical_Margin + tinyImageControl.getPreferredH() - UserInterface.FONT_LARGE.getHeight() +
                                  (UserInterface.FONT_LARGE.getHeight() - UserInterface.FONT_SMALL.getHeight()) / 2);
            marketPriceLabel.getStyle().setFont(UserInterface.FONT_SMALL);
            marketPriceLabel.getStyle().setFgColor(0x8a9fb6);

            // A 1-pixel opaque bar in the market price colour, laid across the label's middle from
            // just after the "/ " prefix, draws the strike-through; the prefix is measured with
            // FONT_NORMAL.
            Label deleteLineLabel = new Label();
            self.addComponent(deleteLineLabel);
            deleteLineLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_OPAQUE);
            deleteLineLabel.getStyle().setBgColor(marketPriceLabel.getStyle().getFgColor());
            deleteLineLabel.setPreferredW(marketPriceLabel.getPreferredW() - UserInterface.FONT_NORMAL.stringWidth("/ "));
            deleteLineLabel.setPreferredH(1);
            deleteLineLabel.setX(marketPriceLabel.getX() + UserInterface.FONT_NORMAL.stringWidth("/ "));
            deleteLineLabel.setY(marketPriceLabel.getY() + marketPriceLabel.getPreferredH() / 2);
            deleteLineLabel.getStyle().setFgColor(0x8a9fb6);
        }

            // Shared top edge of the sales count and area line, 5 pixels below the thumbnail.
            final int bottomPartY = Vertical_Margin + tinyImageControl.getPreferredH() + 5;

        if (dealPreview.saleCount != null) {
            Label saleCountLabel = new Label(new StringBuffer().append(dealPreview.saleCount).append("人购买").toString());
            self.addComponent(saleCountLabel);
            saleCountLabel.setX(tinyImageControl.getX());
            saleCountLabel.setY(bottomPartY);
            saleCountLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
            saleCountLabel.getStyle().setFgColor(0x8a9fb6);
        }

        if (!Methods.isNullOrEmpty(dealPreview.area)) {
            // The area starts 10 pixels right of the text column and gets the rest of the row
            // minus a 5-pixel right margin.
            int x = rightPartX + Horizontal_Margin * 2;
            Label areaLabel = UserInterface.createAreaLabel(dealPreview.area, Width - x - Horizontal_Margin);
            self.addComponent(areaLabel);
            areaLabel.setX(x);
            areaLabel.setY(bottomPartY);
        }

        // The looked badge is 60 pixels high, sits at the row's left edge and is centred on the
        // thumbnail height; with a 100-pixel thumbnail it lands at y 10 + 20 = 30.
        if (Main.clientInfo.hadLookedDeal(dealPreview.dealId)) {
            lookedLabel = new Label();
            self.addComponent(lookedLabel);
            lookedLabel.getStyle().setBgImage(UserImages.HOMEPAGE_LOOKED_IMAGE);
            lookedLabel.setPreferredW(UserImages.HOMEPAGE_LOOKED_IMAGE.getWidth());
            lookedLabel.setPreferredH(60);
            lookedLabel.setX(0);
            lookedLabel.setY(Vertical_Margin + (UserInterface.TINY_IMAGE_HEIGHT - lookedLabel.getPreferredH()) / 2);
        }

        // Only one status badge is shown, chosen in this order: phone-only (the sold-out variant
        // if also sold out), then sold out, then new. A null flag counts as false, and the badge
        // sits in the top right corner.
        Image statusImage = null;
        if ((dealPreview.onlyPhone != null) && dealPreview.onlyPhone.booleanValue()) {
            if ((dealPreview.soldOut != null) && dealPreview.soldOut.booleanValue()) {
                statusImage = UserImages.HOMEPAGE_SOLDOUT_PHONE_IMAGE;
            } else {
                statusImage = UserImages.HOMEPAGE_PHONE_IMAGE;
            }
        } else if ((dealPreview.soldOut != null) && dealPreview.soldOut.booleanValue()) {
            statusImage = UserImages.HOMEPAGE_SOLDOUT_IMAGE;
        } else if ((dealPreview.isNew != null) && dealPreview.isNew.booleanValue()) {
            statusImage = UserImages.HOMEPAGE_NEW_IMAGE;
        }

        if (statusImage != null) {
            Label statusLabel = new Label();
            self.addComponent(statusLabel);
            statusLabel.getStyle().setBgImage(statusImage);
            statusLabel.setPreferredW(statusImage.getWidth());
            statusLabel.setPreferredH(statusImage.getHeight());
            statusLabel.setX(Width - statusLabel.getPreferredW());
            statusLabel.setY(0);
        }
    }

    public ImageControl getImageControl() {
        return tinyImageControl;
    }

    /**
     * Creates the badge on first use with the same geometry as the constructor, adds it only if
     * absent and removes it only if present, so repeated calls never add it twice; repaint runs in
     * every case.
     */
    public void showLookedLabel(boolean isShow) {
        if (isShow) {
            if (lookedLabel == null) {
                lookedLabel = new Label();
                lookedLabel.getStyle().setBgImage(UserImages.HOMEPAGE_LOOKED_IMAGE);
                lookedLabel.setPreferredW(UserImages.HOMEPAGE_LOOKED_IMAGE.getWidth());
                lookedLabel.setPreferredH(60);
                lookedLabel.setX(0);
                lookedLabel.setY(Vertical_Margin + (UserInterface.TINY_IMAGE_HEIGHT - lookedLabel.getPreferredH()) / 2);
            }
            if (!self.contains(lookedLabel)) {
                self.addComponent(lookedLabel);
            }
        } else if ((lookedLabel != null) && self.contains(lookedLabel)) {
            self.removeComponent(lookedLabel);
        }
        repaint();
    }
}
