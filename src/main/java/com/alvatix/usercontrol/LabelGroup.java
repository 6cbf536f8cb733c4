/*
 * Stacks labels from the top at x 0 in a coordinate-laid container sized to the widest label by
 * the sum of row heights. The array constructor does the layout, and the other constructors first
 * build labels from strings with createLabels, using a given font, colour and row height, with a
 * fixed row width or, when rowWidth is negative, each label's own width. setAlignment later
 * changes the alignment of every direct Label child.
 */
package com.alvatix.usercontrol;

import com.alvatix.utils.Methods;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class LabelGroup extends Container {

    public LabelGroup(Label[] labels) {
        // Also reached when createLabels returns null for null or empty input, leaving an empty
        // container with no layout or size.
        if (labels == null || labels.length <= 0) {
            return;
        }
        int width = 0;
        int height = 0;
        for (int i = 0; i < labels.length; i++) {
            // Null slots are skipped and take no row, such as those createLabels leaves for blank
            // Vector entries.
            if (labels[i] != null){
                int x = 0, y = height;
                width = Math.max(width, labels[i].getPreferredW());
                height += labels[i].getPreferredH();
                labels[i].setX(x);
                labels[i].setY(y);
                addComponent(labels[i]);
            }
        }
        setLayout(new CoordinateLayout(width, height));
        setPreferredW(width);
        setPreferredH(height);
    }

    public LabelGroup(String[] strings, Font font, int fgColor, int rowHeight) {
        // A rowWidth of -1 lets each label keep the width of its own text.
        this(strings, font, fgColor, -1, rowHeight);
    }

    public LabelGroup(String[] strings, Font font, int fgColor, int rowWidth, int rowHeight) {
        this(createLabels(strings, font, fgColor, rowWidth, rowHeight));
    }

    public LabelGroup(Vector strings, Font font, int fgColor, int rowHeight) {
        this(strings, font, fgColor, -1, rowHeight);
    }

    public LabelGroup(Vector strings, Font font, int fgColor, int rowWidth, int rowHeight) {
        this(createLabels(strings, font, fgColor, rowWidth, rowHeight));
    }
    
    public static Label[] createLabels(String[] strings, Font font, int fgColor, int rowWidth, int rowHeight) {
        if (strings == null || strings.length <= 0) {
            return null;
        }
        Label[] labels = new Label[strings.length];
        for (int i = 0; i < labels.length; i++) {
            // A null array element throws a NullPointerException at trim; blank strings still
            // become empty labels with a full row height.
            labels[i] = new Label(strings[i].trim());
            labels[i].getStyle().setFont(font);
            labels[i].getStyle().setFgColor(fgColor);
            // The font is set first, so the natural width is measured in that font: rowWidth -1
            // keeps that width, while rowWidth 200 gives every label 200.
            labels[i].setPreferredW(rowWidth < 0 ? labels[i].getPreferredW() : rowWidth);
            labels[i].setPreferredH(rowHeight);
            // Left alignment is applied to every label created here; setAlignment can change it
            // later.
            labels[i].getStyle().setAlignment(Component.LEFT);
            // Text wider than the label is cut without a trailing "...".
            labels[i].setEndsWith3Points(false);
        }
        return labels;
    }

    public static Label[] createLabels(Vector strings, Font font, int fgColor, int rowWidth, int rowHeight) {
        if (strings == null || strings.size() <= 0) {
            return null;
        }
        Label[] labels = new Label[strings.size()];
        String string = null;
        for (int i = 0; i < labels.length; i++) {
            string = (String) strings.elementAt(i);
            // Entries this check rejects leave null slots, which the array constructor skips.
            if (!Methods.isNullOrWhitespace(string)) {
                labels[i] = new Label(string.trim());
                labels[i].getStyle().setFont(font);
                labels[i].getStyle().setFgColor(fgColor);
                labels[i].setPreferredW(rowWidth < 0 ? labels[i].getPreferredW() : rowWidth);
                labels[i].setPreferredH(rowHeight);
                labels[i].getStyle().setAlignment(Component.LEFT);
                labels[i].setEndsWith3Points(false);
            }
        }
        return labels;
    }

    /**
     * 设置多行label的对齐方式
     * @param align
     */
    public void setAlignment(int align) {
        // Only direct Label children are changed.
        Component component;
        for (int i = 0; i < getComponentCount(); i++) {
            component = getComponentAt(i);
            if (component instanceof Label) {
                ((Label) component).getStyle().setAlignment(align);
            }
        }
    }
}
