/*
 * Builds the program's styled LWUIT widgets and holds shared look constants: screen size, image
 * sizes, colors, alpha levels, fonts and fixed message strings. Most factory methods create a
 * component, get its style objects from getComponentStyles and loop over them by index (0 current,
 * 1 selected, 2 unselected, 3 disabled, and 4 pressed for Button) to set border, alignment,
 * colors, fonts and background images from UserImages. init has to run after the Display is
 * available to fill DISPLAY_WIDTH and DISPLAY_HEIGHT. The nullable font fields need their fonts
 * before the factories that read them are called. getBundle supplies a key-to-text table for
 * softkey and weekday labels.
 */
package com.alvatix.utils;

import com.alvatix.usercontrol.Button;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

import java.util.Hashtable;

public class UserInterface
{

    /**
     * Copies the current screen size into the two static fields; until this runs they keep their
     * initial 0, so any layout math that reads them first works with zero sizes.
     */
    public static void init()
    {
        DISPLAY_WIDTH = Display.getInstance().getDisplayWidth();
        DISPLAY_HEIGHT = Display.getInstance().getDisplayHeight();
    }

    public static int DISPLAY_WIDTH = 0;
    public static int DISPLAY_HEIGHT = 0;
    /**
     * Fixed pixel size for regular images; the tiny variants below subtract 15 and 9, giving 150 x
     * 90.
     */
    public static final int IMAGE_WIDTH = 165;
    public static final int IMAGE_HEIGHT = 99;
    public static final int TINY_IMAGE_WIDTH = IMAGE_WIDTH - 15;
    public static final int TINY_IMAGE_HEIGHT = IMAGE_HEIGHT - 9;
    /**
     * Pixel gap used as top and bottom padding in createSelectionItemButton.
     */
    public static final int CONTENT_MARGIN = 5;
    public static final int BUTTON_PADDING = 5;
    //服务电话内容
    public static final String SERVICE_PHONE_TITLE = "示例客服";
    public static final String SERVICE_PHONE_NUMBER = "4000-000-000";
    //无商家地址、电话、分店的提示语
    public static final String NO_BUSINESS_ADDRESS_STRING = "商家暂未提供地址信息";
    public static final String NO_BUSINESS_PHONE_STRING = "商家暂未提供电话信息";
    public static final String NO_BUSINESS_STRING = "商家暂未提供店面信息";
    //一些前景色、背景色
    //字体颜色
    public static final int COLOR_TOPMORE_FG = 0x5c758d;
    public static final int COLOR_HINT = 0xec6738;
    public static final int COLOR_FOCUS = 0x7497ba;
    public static final int COLOR_TITLE_FG = 0xffffff;
    public static final int COLOR_HIGHLIGHT = 0x54779b;
    public static final int COLOR_LOWLIGHT = 0x8a9fb6;
    public static final int COLOR_UNFOCUSED = 0xd2d2d2;
    public static final int COLOR_CONTENT_FG = 0x62778a;
    public static final int COLOR_DISABLED_FG = 0x919191;
    public static final int COLOR_SUCCEED_FG = 0x62de74;
    public static final int COLOR_FAILED_FG = 0xff5858;
    ///透明度
    public static final int TRANSPARENCY_ZERO = 0;
    public static final int TRANSPARENCY_HALF = 128;
    public static final int TRANSPARENCY_OPAQUE = 255;

//字体
    //titlebar字体
    public static final Font FONT_TITLEBAR = Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font FONT_NORMAL = Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * These fonts start as null and this class never assigns them. createButton, createBigButton,
     * createTextArea and createRefundContainer copy whatever FONT_BUTTONTEXT or FONT_STATIC_WORD
     * holds at call time, so later changes to the fields do not reach components built earlier.
     */
    public static Font FONT_LARGE = null;
    public static Font FONT_SMALL = null;

    public UserInterface()
    {
    }
    public static Font FONT_STATIC_WORD = null;
    public static Font FONT_ABOUT_CONTENT = null;
    public static Font FONT_FEEDBACK = null;
    public static Font FONT_MESSAGEBOX = null;
    public static Font FONT_BUTTONTEXT = null;
    public static Font FONT_OPTION = null;

    /**
     * The label is sized exactly to the logo image and disabled on purpose, because the image is
     * set only on the disabled style; enabling it would show a style without this background.
     */
    public static Label createAlvatixLogoLabel()
    {
        int width = UserImages.ALVATIX_LOGO_BG_IMAGE.getWidth();
        int height = UserImages.ALVATIX_LOGO_BG_IMAGE.getHeight();
        Label imageLabel = new Label();
        imageLabel.setPreferredW(width);
        imageLabel.setPreferredH(height);
        imageLabel.setEnabled(false);
        imageLabel.getDisabledStyle().setBgImage(UserImages.ALVATIX_LOGO_BG_IMAGE);
        return imageLabel;
    }

    /**
     * Height comes from the area background image and width from the caller, so the image is
     * stretched or cut horizontally to fit. Ticker scrolling is off, so text that does not fit
     * stays cut with "..." and does not scroll on focus.
     */
    public static Label createAreaLabel(String s, int width)
    {
        Label areaLabel = new Label(s);
        areaLabel.setPreferredH(UserImages.ALVATIX_AREA_BG_IMAGE.getHeight());
        areaLabel.setPreferredW(width);

        areaLabel.getStyle().setAlignment(Component.CENTER);
        areaLabel.getStyle().setFgColor(0xFFffff);
        areaLabel.getStyle().setBgImage(UserImages.ALVATIX_AREA_BG_IMAGE);
        // Left and right padding get 13 pixels each, so the text stays inside the background
        // image's end caps and truncation with "..." starts 26 pixels before the full width.
        areaLabel.getStyle().setPadding(Component.LEFT, 13);
        areaLabel.getStyle().setPadding(Component.RIGHT, 13);
        areaLabel.setEndsWith3Points(true);
        areaLabel.setTickerEnabled(false);
        return areaLabel;
    }

    /**
     * Same construction as createAreaLabel but with the long area background, whose height sets
     * the label height.
     */
    public static Label createLongAreaLabel(String s, int width)
    {
        Label areaLabel = new Label(s);
        areaLabel.setPreferredH(UserImages.ALVATIX_LONG_AREA_BG_IMAGE.getHeight());
        areaLabel.setPreferredW(width);

        areaLabel.getStyle().setAlignment(Component.CENTER);
        areaLabel.getStyle().setFgColor(0xFFffff);
        areaLabel.getStyle().setBgImage(UserImages.ALVATIX_LONG_AREA_BG_IMAGE);
        areaLabel.getStyle().setPadding(Component.LEFT, 13);
        areaLabel.getStyle().setPadding(Component.RIGHT, 13);
        areaLabel.setEndsWith3Points(true);
        areaLabel.setTickerEnabled(false);
        return areaLabel;
    }

    /**
     * Indexes 0 to 3 (current, selected, unselected, disabled) share the normal list item image
     * and only index 4, the pressed style, gets the pressed image, so focus looks the same as rest
     * and only pressing changes the look.
     */
    public static Button createListBoxItemButton()
    {
        Button button = new Button();
        Style[] styles = getComponentStyles(button);
        for (int i = 0; i < styles.length; i++)
        {
            Style style = styles[i];
            style.setBorder(null);
            switch (i)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    style.setBgImage(UserImages.ALVATIX_LISTBOXITEM_BG_IMAGE);
                    break;
                case 4:
                    style.setBgImage(UserImages.ALVATIX_LISTBOXITEM_PRESSED_BG_IMAGE);
                    break;
            }
        }
        return button;
    }

    /**
     * Every style gets centered content, a transparent background and the content color, so the
     * button shows only its text and never a different colour when selected or pressed.
     */
    public static Button createEmptyButton()
    {
        Button button = new Button();
        Style[] styles = getComponentStyles(button);
        for (int i = 0; i < styles.length; i++)
        {
            Style style = styles[i];
            style.setBorder(null);
            style.setAlignment(Component.CENTER);
            style.setBgTransparency(TRANSPARENCY_ZERO);
            style.setFgColor(COLOR_CONTENT_FG);
        }
        return button;
    }

    /**
     * Same as the no-argument version, plus the given font on every style, so the font holds in
     * all five states.
     */
    public static Button createEmptyButton(Font font)
    {
        Button button = new Button();
        Style[] styles = getComponentStyles(button);
        for (int i = 0; i < styles.length; i++)
        {
            Style style = styles[i];
            style.setBorder(null);
            style.setAlignment(Component.CENTER);
            style.setBgTransparency(TRANSPARENCY_ZERO);
            style.setFgColor(COLOR_CONTENT_FG);
            style.setFont(font);
        }
        return button;
    }

    /**
     * A null icon or pressed icon is simply skipped, leaving that part of the button unset. No
     * foreground color is set, so text on this button keeps the default style color.
     */
    public static Button createIconOnlyButton(Image icon, Image pressedIcon)
    {
        Button button = new Button();
        if (icon != null)
        {
            button.setIcon(icon);
        }
        if (pressedIcon != null)
        {
            button.setPressedIcon(pressedIcon);
        }
        Style[] styles = getComponentStyles(button);
        for (int i = 0; i < styles.length; i++)
        {
            Style style = styles[i];
            style.setBorder(null);
            style.setAlignment(Component.CENTER);
            style.setBgTransparency(TRANSPARENCY_ZERO);
        }
        return button;
    }

    /**
     * Index 4, the pressed style, is the only one with an opaque COLOR_FOCUS fill; the others stay
     * transparent, so the highlight shows only while pressed.
     */
    public static Button createSelectionItemButton(boolean isBorder)
    {
        Button button = new Button();
        Style[] styles = getComponentStyles(button);
        for (int i = 0; i < styles.length; i++)
        {
            Style style = styles[i];
            style.setFont(FONT_NORMAL);
            style.setFgColor(COLOR_CONTENT_FG);
            style.setAlignment(Component.CENTER);
            // The text gets CONTENT_MARGIN above and below but no extra left or right space.
            style.setPadding(Component.TOP, CONTENT_MARGIN);
            style.setPadding(Component.BOTTOM, CONTENT_MARGIN);
            if (i == 4)
            {
                style.setBgTransparency(TRANSPARENCY_OPAQUE);
                style.setBgColor(COLOR_FOCUS); //设置背景色
            } else
            {
                style.setBgTransparency(TRANSPARENCY_ZERO);
            }
            if (isBorder)
            {
                // The compound border fills only its second slot, with a 1-pixel 0xc0c0c0 line
                // border, giving a single separator line rather than a full box.
                style.setBorder(Border.createCompoundBorder(null, Border.createLineBorder(1, 0xc0c0c0), null, null));
            } else
            {
                style.setBorder(null);
            }
        }
        return button;
    }

    /**
     * Defaults to the bordered variant.
     */
    public static Button createSelectionItemButton()
    {
        return createSelectionItemButton(true);
    }

    /**
     * The preferred size equals the background image size, and "..." truncation is off, so a label
     * wider than the image is not shortened. Styles 0 to 2 share the normal image with white text,
     * index 3 uses the disabled image and grey text, and index 4 uses the pressed image.
     */
    public static Button createButton(String text)
    {
        Button button = new Button();
        if (text != null)
        {
            button.setText(text);
        }
        button.setEndsWith3Points(false);
        button.setPreferredW(UserImages.BUTTON_BG_IMAGE.getWidth());
        button.setPreferredH(UserImages.BUTTON_BG_IMAGE.getHeight());
        Style[] styles = getComponentStyles(button);
        for (int i = 0; i < styles.length; i++)
        {
            Style style = styles[i];
            style.setBorder(null);
            style.setAlignment(Component.CENTER);
            style.setFont(FONT_BUTTONTEXT);
            switch (i)
            {
                case 0:
                case 1:
                case 2:
                    style.setFgColor(COLOR_TITLE_FG);
                    style.setBgImage(UserImages.BUTTON_BG_IMAGE);
                    break;
                case 3:
                    style.setFgColor(COLOR_DISABLED_FG);
                    style.setBgImage(UserImages.BUTTON_DISABLED_BG_IMAGE);
                    break;
                case 4:
                    style.setFgColor(COLOR_TITLE_FG);
                    style.setBgImage(UserImages.BUTTON_PRESSED_BG_IMAGE);
            }
        }
        return button;
    }

    public static Button createButton()
    {
        return createButton(null);
    }

    /**
     * Mirrors createButton with the big button images for size, normal and pressed states; the
     * disabled state uses BUTTON_DISABLED_BG_IMAGE.
     */
    public static Button createBigButton(String text)
    {
        Button button = new Button();
        if (text != null)
        {
            button.setText(text);
        }
        button.setEndsWith3Points(false);
        button.setPreferredW(UserImages.BIG_BUTTON_BG_IMAGE.getWidth());
        button.setPreferredH(UserImages.BIG_BUTTON_BG_IMAGE.getHeight());
        Style[] styles = getComponentStyles(button);
        for (int i = 0; i < styles.length; i++)
        {
            Style style = styles[i];
            style.setBorder(null);
            style.setAlignment(Component.CENTER);
            style.setFont(FONT_BUTTONTEXT);
            switch (i)
            {
                case 0:
                case 1:
                case 2:
                    style.setFgColor(COLOR_TITLE_FG);
                    style.setBgImage(UserImages.BIG_BUTTON_BG_IMAGE);
                    break;
                case 3:
                    style.setFgColor(COLOR_DISABLED_FG);
                    style.setBgImage(UserImages.BUTTON_DISABLED_BG_IMAGE);
                    break;
                case 4:
                    style.setFgColor(COLOR_TITLE_FG);
                    style.setBgImage(UserImages.BIG_BUTTON_PRESSED_BG_IMAGE);
                    break;
            }
        }
        return button;
    }

    public static Button createBigButton()
    {
        return createBigButton(null);
    }

    public static TextArea createTextArea()
    {
        // The anonymous subclass reports no vertical scrolling, so the area never scrolls its
        // content on Y.
        TextArea textArea = new TextArea()
        {
            public boolean isScrollableY()
            {
                return false;
            }
        };
        // Takes the preferred height computed for an empty area at this point and pins it 2 pixels
        // smaller; later text changes do not move this fixed value.
        textArea.setPreferredH(textArea.getPreferredH() - 2);
        textArea.setScrollVisible(false);
        textArea.setWrapBySpace(false);
        // An empty hint is set so the hint label can be styled below; callers set the real hint
        // text later.
        textArea.setHint("");
        textArea.getHintLabel().getStyle().setFont(FONT_STATIC_WORD);
        textArea.getHintLabel().getStyle().setFgColor(UserInterface.COLOR_UNFOCUSED);
        // The hint text starts 15 pixels in.
        textArea.getHintLabel().getStyle().setMargin(Component.LEFT, 15);
        Style[] styles = getComponentStyles(textArea);
        // TextArea is not a Button, so only four styles come back and index 3 is the disabled one,
        // which gets the grey disabled color.
        for (int i = 0; i < styles.length; i++)
        {
            styles[i].setBorder(null);
            styles[i].setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
            if (i == 3)
            {
                styles[i].setFgColor(UserInterface.COLOR_DISABLED_FG);
            } else
            {
                styles[i].setFgColor(UserInterface.COLOR_CONTENT_FG);
            }
        }
        return textArea;
    }

    /**
     * Picks one of four icon and text pairs: is7Days chooses the 7-day or the expired refund case,
     * and isRefund chooses supported or not. For example is7Days true and isRefund false gives the
     * 7-day "no" icon with the "not supported" text.
     */
    public static Container createRefundContainer(boolean is7Days, boolean isRefund)
    {
        int width = UserImages.DEALDETAIL_REFUND_BG_IMAGE.getWidth();
        int heigt = UserImages.DEALDETAIL_REFUND_BG_IMAGE.getHeight();
        Container layersContainer = new Container(new BorderLayout());
        Container container = new Container(new CoordinateLayout(width, heigt));
        container.setPreferredW(width);
        container.setPreferredH(heigt);
        container.getStyle().setBgImage(UserImages.DEALDETAIL_REFUND_BG_IMAGE);

        Image iconImage = is7Days ? (isRefund ? UserImages.DEALDETAIL_REFUND_7DAY_IMAGE //  7天退款
                : UserImages.DEALDETAIL_REFUND_7DAY_NO_IMAGE) // 不支持7天退款
                : (isRefund ? UserImages.DEALDETAIL_REFUND_EXPIRED_IMAGE // 过期退款
                : UserImages.DEALDETAIL_REFUND_EXPIRED_NO_IMAGE); // 不支持过期退款
        String text = is7Days ? (isRefund ? "支持  \"7天退款\"" : "不支持  \"7天退款\"") : (isRefund ? "支持  \"过期退款\"" : "不支持  \"过期退款\""); // 退款方式

        // The icon takes a fixed 52-pixel column at x 0 and the text gets the rest; with a
        // 300-pixel background the label is 248 wide and starts at x 52. CoordinateLayout places
        // children by these X and Y values.
        int iconW = 52;
        Label iconLabel = new Label(iconImage);
        iconLabel.setPreferredW(iconW);
        iconLabel.setPreferredH(heigt);
        container.addComponent(iconLabel);
        iconLabel.setX(0);
        iconLabel.setY(0);

        Label label = new Label(text);
        label.setPreferredW(width - iconW);
        label.setPreferredH(heigt);
        label.getStyle().setFont(UserInterface.FONT_BUTTONTEXT);
        label.getStyle().setAlignment(Component.CENTER);
        container.addComponent(label);
        label.setX(iconW);
        label.setY(0);

        // The coordinate container sits in the WEST slot of a BorderLayout wrapper sized to the
        // same image, so it keeps its preferred width and stays left-aligned.
        layersContainer.setPreferredW(width);
        layersContainer.setPreferredH(heigt);
        layersContainer.addComponent(BorderLayout.WEST, container);

        return layersContainer;
    }

    /**
     * A Button yields five styles with the pressed style last; any other component yields four.
     * Callers rely on this order, as their switch and if branches on indexes 3 and 4 show, so
     * reordering the array changes which state gets which look.
     */
    public static Style[] getComponentStyles(Component component)
    {
        if (component instanceof Button)
        {
            Button button = (Button) component;
            Style styles[] =
                {
                    button.getStyle(), button.getSelectedStyle(), button.getUnselectedStyle(), button.getDisabledStyle(), button.getPressedStyle()
                };
            return styles;
        }
        Style styles[] =
        {
            component.getStyle(), component.getSelectedStyle(), component.getUnselectedStyle(), component.getDisabledStyle()
        };
        return styles;
    }

    /**
     * A new table is built on every call, so changes a caller makes to one returned table do not
     * affect later calls. Keys are the softkey names and English weekday names, each mapped to its
     * display text.
     */
    public static Hashtable getBundle()
    {
        Hashtable localization = new Hashtable();
        localization.put("ok", "确定");
        localization.put("cancel", "取消");
        localization.put("select", "选择");
        localization.put("menu", "选项");
        localization.put("Sunday", "星期日");
        localization.put("Monday", "星期一");
        localization.put("Tuesday", "星期二");
        localization.put("Wednesday", "星期三");
        localization.put("Thursday", "星期四");
        localization.put("Friday", "星期五");
        localization.put("Saturday", "星期六");
        localization.put("exit", "退出");
        localization.put("back", "返回");
        return localization;
    }
}
