/*
 * Builds a settings-style row as wide as the display, from a centred background button and labels
 * placed by coordinates. The type picks normal and pressed background images, and their size sets
 * the button width and row height. A tap on the background button is passed to every registered
 * ButtonClickedListener, with the row itself as sender. The text label sits at the left, an
 * optional navigation arrow at the right, a hint label just after the text, and a value label
 * right-aligned before the arrow's space. setIcon shifts the hint label so its gap to the text
 * stays the same.
 */
package com.alvatix.usercontrol;

import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Style;

import java.util.Vector;

public class ItemButton extends Container {

    /**
     * The row itself; the tap handler passes it to listeners, and subclasses register listeners
     * through it.
     */
    protected ItemButton self = null;
    /**
     * TYPE_TOP to TYPE_WHOLE index the background image tables; any other type keeps the default
     * sizes and leaves the button without background images.
     */
    public static final int TYPE_TOP = 0;
    public static final int TYPE_CENTER = 1;
    public static final int TYPE_BOTTOM = 2;
    public static final int TYPE_WHOLE = 3;
    /**
     * The row spans this full width, and the button is centred inside it.
     */
    private int width = UserInterface.DISPLAY_WIDTH;
    /**
     * The value 50 here and buttonWidth's 350 are used only when the type is out of range.
     */
    private int height = 50;
    private int buttonWidth = 350;
    /**
     * Horizontal gap in pixels between the button edge and the labels, and between labels.
     */
    private final int margin = 10;
    private Button clickButton = null;
    private Label textLabel = null;
    private Label hintLabel = null;
    private Label valueLabel = null;
    /**
     * Created on the first add; the same listener added twice is called twice per tap.
     */
    private Vector allListener = null;

    /**
     * Uses the standard font for both the text and the hint.
     */
    public ItemButton(int type, String text, Image icon, boolean withNavigationIcon, String textHint, String value) {
        this(type, UserInterface.FONT_STATIC_WORD, text, icon, withNavigationIcon, textHint, UserInterface.FONT_STATIC_WORD, value);
    }

    public ItemButton(int type, String text, Image icon, boolean withNavigationIcon, String textHint, Font hintFont, String value) {
        this(type, UserInterface.FONT_STATIC_WORD, text, icon, withNavigationIcon, textHint, hintFont, value);
    }

    public ItemButton(int type, Font textFont, String text, Image icon, boolean withNavigationIcon, String textHint, Font hintFont, String value) {
        self = this;
        Image bgImage = null;
        Image bgPressedImage = null;
        // For an out-of-range type, bgImage stays null, so the styles below get null background
        // images.
        if ((type >= TYPE_TOP) && (type <= TYPE_WHOLE)) {
            bgImage = UserImages.ITEMBUTTON_BG_IMAGES[type];
            bgPressedImage = UserImages.ITEMBUTTON_PRESSED_BG_IMAGES[type];
            buttonWidth = bgImage.getWidth();
            height = bgImage.getHeight();
        }
        self.setLayout(new CoordinateLayout(width, height));
        self.setPreferredW(width);
        self.setPreferredH(height);
        self.getDisabledStyle().setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
        clickButton = new Button();
        self.addComponent(clickButton);
        Style[] styles = UserInterface.getComponentStyles(clickButton);
        for (int i = 0; i < styles.length; i++) {
            Style style = styles[i];
            style.setBorder(null);
            // The style at index 4 of the array from getComponentStyles gets the pressed image,
            // and every other style the normal one; borders are removed from all of them.
            style.setBgImage(i == 4 ? bgPressedImage : bgImage);
        }
        clickButton.setPreferredW(buttonWidth);
        clickButton.setPreferredH(height);
        // Centres the button: for example, a display width of 480 and a button width of 460 give x
        // = 10.
        clickButton.setX((width - buttonWidth) / 2);
        clickButton.setY(0);
        // Lets code that holds only the inner button reach the row.
        clickButton.tag = self;
        clickButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                sendListener();
            }
        });

        textLabel = new Label();
        self.addComponent(textLabel);
        if (text != null) {
            textLabel.setText(text);
        }
        if (icon != null) {
            textLabel.setIcon(icon);
        }
        textLabel.getStyle().setFont(textFont);
        textLabel.getStyle().setFgColor(UserInterface.COLOR_TOPMORE_FG);

        textLabel.getDisabledStyle().setFont(textFont);
        textLabel.getDisabledStyle().setFgColor(UserInterface.COLOR_TOPMORE_FG);
        textLabel.getDisabledStyle().setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
        // Set after text, icon and font, because the preferred size used here and for the hint
        // depends on them.
        textLabel.setX(clickButton.getX() + margin);
        // Vertical centring: a row height of 60 and a label height of 20 give y = 20.
        textLabel.setY((height - textLabel.getPreferredH()) / 2);
        textLabel.setGap(3);

        if (withNavigationIcon) {
            Label naviLabel = new Label();
            self.addComponent(naviLabel);
            naviLabel.setPreferredW(UserImages.ITEMBUTTON_NAVIGATION_ICON_IMAGE.getWidth());
            naviLabel.setPreferredH(UserImages.ITEMBUTTON_NAVIGATION_ICON_IMAGE.getHeight());
            naviLabel.getStyle().setBgImage(UserImages.ITEMBUTTON_NAVIGATION_ICON_IMAGE);
            naviLabel.getDisabledStyle().setBgImage(UserImages.ITEMBUTTON_NAVIGATION_ICON_IMAGE);
            // The arrow's right edge sits margin pixels inside the button's right edge.
            naviLabel.setX(clickButton.getX() + buttonWidth - naviLabel.getPreferredW() - margin);
            naviLabel.setY((height - naviLabel.getPreferredH()) / 2);
        }
        if (textHint != null) {
            hintLabel = new Label(textHint);
            self.addComponent(hintLabel);
            hintLabel.getStyle().setFont(hintFont);
            hintLabel.getStyle().setFgColor(UserInterface.COLOR_HINT);
            hintLabel.getDisabledStyle().setFont(hintFont);
            hintLabel.getDisabledStyle().setFgColor(UserInterface.COLOR_HINT);
            hintLabel.getDisabledStyle().setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
            // The text label's preferred width includes the icon and gap, so the hint starts
            // margin pixels after the whole text label.
            hintLabel.setX(textLabel.getX() + textLabel.getPreferredW() + margin);
            hintLabel.setY((height - hintLabel.getPreferredH()) / 2);
        }
        if (value != null) {
            valueLabel = new Label(value);
            self.addComponent(valueLabel);
            valueLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
            valueLabel.getStyle().setFgColor(UserInterface.COLOR_TOPMORE_FG);
            valueLabel.getDisabledStyle().setFont(UserInterface.FONT_STATIC_WORD);
            valueLabel.getDisabledStyle().setFgColor(UserInterface.COLOR_TOPMORE_FG);
            valueLabel.getDisabledStyle().setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
            // Space for the arrow is reserved even without one. For example, button x 10, width
            // 460, arrow 20 and value width 80 give 10 + 460 − 20 − 20 − 80 = 350.
            valueLabel.setX(clickButton.getX() + buttonWidth - UserImages.ITEMBUTTON_NAVIGATION_ICON_IMAGE.getWidth() - 2 * margin - valueLabel.getPreferredW());
            valueLabel.setY((height - valueLabel.getPreferredH()) / 2);
        }
    }

    public ItemButton(int type, String text, Image icon, boolean withNavigationIcon, String textHint) {
        this(type, text, icon, withNavigationIcon, textHint, null);
    }

    public ItemButton(int type, String text, Image icon, boolean withNavigationIcon) {
        this(type, text, icon, withNavigationIcon, null);
    }

    /**
     * The text label covers the whole button and align positions its content; no hint, value or
     * arrow is made, so setHintText and setValue do nothing for such rows.
     */
    public ItemButton(int type, String text, Image icon, int align) {
        self = this;
        Image bgImage = null;
        Image bgPressedImage = null;
        if ((type >= TYPE_TOP) && (type <= TYPE_WHOLE)) {
            bgImage = UserImages.ITEMBUTTON_BG_IMAGES[type];
            bgPressedImage = UserImages.ITEMBUTTON_PRESSED_BG_IMAGES[type];
            buttonWidth = bgImage.getWidth();
            height = bgImage.getHeight();
        }
        self.setLayout(new CoordinateLayout(width, height));
        self.setPreferredW(width);
        self.setPreferredH(height);
        self.getDisabledStyle().setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
        clickButton = new Button();
        self.addComponent(clickButton);
        Style[] styles = UserInterface.getComponentStyles(clickButton);
        for (int i = 0; i < styles.length; i++) {
            Style style = styles[i];
            style.setBorder(null);
            style.setBgImage(i == 4 ? bgPressedImage : bgImage);
        }
        clickButton.setPreferredW(buttonWidth);
        clickButton.setPreferredH(height);
        clickButton.setX((width - buttonWidth) / 2);
        clickButton.setY(0);
        clickButton.tag = self;
        clickButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                sendListener();
            }
        });

        textLabel = new Label();
        self.addComponent(textLabel);
        if (text != null) {
            textLabel.setText(text);
        }
        if (icon != null) {
            textLabel.setIcon(icon);
        }
        textLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
        textLabel.getStyle().setFgColor(UserInterface.COLOR_TOPMORE_FG);

        textLabel.getDisabledStyle().setFont(UserInterface.FONT_STATIC_WORD);
        textLabel.getDisabledStyle().setFgColor(UserInterface.COLOR_TOPMORE_FG);
        textLabel.getDisabledStyle().setBgTransparency(UserInterface.TRANSPARENCY_ZERO);

        textLabel.setX(clickButton.getX());
        textLabel.setY(clickButton.getY());
        textLabel.setPreferredW(clickButton.getPreferredW());
        textLabel.setPreferredH(clickButton.getPreferredH());
        textLabel.getStyle().setAlignment(align);
        textLabel.setGap(3);
    }

    /**
     * The old icon is read before it is replaced, to work out how far the label's content width
     * changes. Adding a 24-pixel icon with gap 3 moves the hint 27 right, removing it moves the
     * hint 27 left, and swapping icons moves it by the difference in width. The value label is not
     * moved.
     */
    protected void setIcon(Image icon) {
        boolean needMove = false;
        int moveDistance = 0;
        if (textLabel.getIcon() == null && icon != null) {
            needMove = true;
            moveDistance = icon.getWidth() + textLabel.getGap();
        } else if (textLabel.getIcon() != null && icon == null) {
            needMove = true;
            moveDistance = -(textLabel.getIcon().getWidth() + textLabel.getGap());
        } else if (textLabel.getIcon() != null && icon != null) {
            needMove = true;
            moveDistance = icon.getWidth() - textLabel.getIcon().getWidth();
        }
        textLabel.setIcon(icon);
        if (hintLabel != null && needMove) {
            hintLabel.setX(hintLabel.getX() + moveDistance);
        }
    }

    public Label getTextLabel() {
        return textLabel;
    }

    /**
     * Does nothing for rows without a hint label; the hint's x is not recomputed.
     */
    public void setHintText(String hintText) {
        if (hintLabel != null) {
            hintLabel.setText(hintText);
        }
    }

    public void setValue(String value) {
        if (valueLabel != null) {
            valueLabel.setText(value);
            // Recomputed so the right edge of the value stays fixed when the text width changes.
            valueLabel.setX(clickButton.getX() + buttonWidth - UserImages.ITEMBUTTON_NAVIGATION_ICON_IMAGE.getWidth() - 2 * margin - valueLabel.getPreferredW());
        }
    }

    public void addClickedListener(ButtonClickedListener listener) {
        if (allListener == null) {
            allListener = new Vector();
        }
        allListener.addElement(listener);
    }

    public void clearClickedListener() {
        if (allListener != null) {
            allListener.removeAllElements();
        }
    }

    /**
     * Calls listeners in the order they were added and passes the row, not the inner button; null
     * entries from addClickedListener are skipped.
     */
    public void sendListener() {
        if (allListener != null) {
            for (int i = 0; i < allListener.size(); i++) {
                Object o = allListener.elementAt(i);
                if (o != null && o instanceof ButtonClickedListener) {
                    ((ButtonClickedListener) o).onClicked(self);
                }
            }
        }
    }

    /**
     * Repaints the whole form, or does nothing when the row is not attached to one.
     */
    public void repaint() {
        Form form = getComponentForm();
        if (form != null) {
            form.repaint();
        }
    }
}
