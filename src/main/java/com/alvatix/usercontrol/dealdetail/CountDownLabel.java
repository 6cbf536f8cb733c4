/*
 * Shows a live day/hour/minute/second countdown over a background image and swaps it for an end
 * caption once the deadline passes. setText stores the end time and starts one background thread.
 * About once a second, while the control is on the current visible form, that thread splits the
 * remaining milliseconds with parserRemainTime, pushes the parts into four MyLabel cells and
 * repaints only this control's area. Every end path goes through sendEndListener, which marks the
 * control expired, swaps the digit row for the caption and notifies the registered
 * CountDownEndListener objects; sendStartListener fires only when a new thread is started.
 */
package com.alvatix.usercontrol.dealdetail;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.listener.CountDownEndListener;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class CountDownLabel extends Container {
    /**
     * Unit sizes used by parserRemainTime; DAY_MILLIS is 86,400,000, which still fits the int
     * arithmetic of its initializer before widening to long.
     */
    private final long SECOND_MILLIS = 1000;
    private final long MINUTE_MILLIS = 60 * 1000;
    private final long HOUR_MILLIS = 60 * 60 * 1000;
    private final long DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * End instant in milliseconds, compared against the local clock plus
     * ClientInfo.timeRelativeError. The running thread rereads it on every tick, so a later
     * setText moves the deadline of a thread that is already running.
     */
    long lEndTime;
    private Container mainContainer;
    private MyLabel dayMyLabel;
    private MyLabel hourMyLabel;
    private MyLabel minuteMyLabel;
    private MyLabel secondMyLabel;
    private Label endLabel;
    private com.alvatix.utils.Thread countDownThread;
    /**
     * Set by sendEndListener and cleared by setText; it ends the thread loop and makes clear()
     * skip zeroing the digit cells.
     */
    boolean isExpire;
    /**
     * Created lazily in addEndListener; a listener added twice is notified twice.
     */
    private Vector allListener;

    public CountDownLabel() {
        lEndTime = 0;
        mainContainer = null;
        dayMyLabel = null;
        hourMyLabel = null;
        minuteMyLabel = null;
        secondMyLabel = null;
        endLabel = null;
        countDownThread = null;
        isExpire = false;
        allListener = null;

        // The background image fixes this control's size, and all children are placed by absolute
        // coordinates inside it.
        int width = UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE.getWidth();
        int height = UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE.getHeight();
        setLayout(new CoordinateLayout(width, height));
        setPreferredW(width);
        setPreferredH(height);
        getStyle().setBgImage(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE);

        mainContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
        addComponent(mainContainer);

        // Cells in left-to-right order; MyLabel recognises the first one as the day cell by its
        // unit string and gives it a single number slot.
        dayMyLabel = new MyLabel(this, "\u5929");
        mainContainer.addComponent(dayMyLabel);

        hourMyLabel = new MyLabel(this, "\u65f6");
        mainContainer.addComponent(hourMyLabel);

        minuteMyLabel = new MyLabel(this, "\u5206");
        mainContainer.addComponent(minuteMyLabel);

        secondMyLabel = new MyLabel(this, "\u79d2");
        mainContainer.addComponent(secondMyLabel);

        // Centres the digit row on the background, clamped to 0 if the row is wider; the cells
        // alone ask for 43 pixels (day) plus 3 × 61, at least 226 pixels.
        mainContainer.setX(Math.max(0, (width - mainContainer.getPreferredW()) / 2));
        mainContainer.setY(Math.max(0, (height - mainContainer.getPreferredH()) / 2));

        // The end caption is sized and centred here but is only added to the control by
        // sendEndListener.
        endLabel = new Label("\u5df2\u7ed3\u675f");
        endLabel.getStyle().setFont(UserInterface.FONT_SMALL);
        endLabel.getStyle().setFgColor(0xffffff);
        endLabel.setX(Math.max(0, (width - endLabel.getPreferredW()) / 2));
        endLabel.setY(Math.max(0, (height - endLabel.getPreferredH()) / 2));
    }

    public void setText(Long endTime) {
        // The caption is removed and the digit row restored first, so a control that has already
        // ended can be reused for a new deadline.
        if (contains(endLabel)) {
            removeComponent(endLabel);
        }

        if (!contains(mainContainer)) {
            addComponent(mainContainer);
        }

        // A null, zero or negative end time, or one already in the past, ends the countdown at
        // once with isTimeEnd false, and onStart is not sent.
        if ((endTime == null) || (endTime.longValue() <= 0)) {
            sendEndListener(false);
        } else {
            lEndTime = endTime.longValue();
            final long rightNow = System.currentTimeMillis() + ClientInfo.timeRelativeError;
            if (rightNow > lEndTime) {
                sendEndListener(false);
            } else {
                if (!contains(mainContainer)) {
                    removeAll();
                    addComponent(mainContainer);
                }

                isExpire = false;
                // Only one thread is created per countdown; if one is still running, this call
                // only replaces lEndTime and resets isExpire, and onStart is not sent again.
                if (countDownThread == null) {
                    countDownThread = new com.alvatix.utils.Thread() {
                        public void run() {
                            while ((!isExpire) && (!isStoped)) {
                                final Form form = getComponentForm();
                                // While the control is off the current form or hidden, ticks only
                                // sleep, so a deadline passed meanwhile is reported, through
                                // onEnd(true) on this thread, on the first tick after it is shown
                                // again.
                                if ((form != null) && (form == Display.getInstance().getCurrent()) && isVisible()) {
                                    long lRightNow = System.currentTimeMillis() + ClientInfo.timeRelativeError;

                                    if (lRightNow > lEndTime) {
                                        sendEndListener(true);
                                        break;
                                    }

                                    long lRemainTime = lEndTime - lRightNow;

                                    // Example: 90,061,000 ms left shows 1 day, 01 hours, 01
                                    // minutes, 01 seconds. The else branch is reached only when
                                    // lRemainTime is exactly 0, because a later time already broke
                                    // out of the loop above.
                                    if (lRemainTime > 0) {
                                        showRemainTime(lRemainTime);
                                    } else {
                                        lRemainTime = 0;
                                        showRemainTime(lRemainTime);
                                    }

                                    // Only this control's rectangle is repainted, at its absolute
                                    // position on the form.
                                    form.repaint(getAbsoluteX(), getAbsoluteY(), getPreferredW(), getPreferredH());
                                }

                                try {
                                    // One-second pause between ticks; an InterruptedException is
                                    // ignored, and the loop condition decides whether to continue.
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                }
                            }
                        }
                    };

                    countDownThread.start();
                    sendStartListener();
                }
            }
        }
    }

    /**
     * Drops the thread reference so the next setText starts a new thread. Unless the countdown has
     * already expired, it also resets every cell to zero and repaints when the control's form is
     * current, without the visibility check the thread uses.
     */
    public void clear() {
        if (countDownThread != null) {
            countDownThread.interrupt();
            countDownThread = null;
        }

        if (isExpire) {
            return;
        }

        if (dayMyLabel != null) {
            dayMyLabel.setValue(0);
        }

        if (hourMyLabel != null) {
            hourMyLabel.setValue(0);
        }

        if (minuteMyLabel != null) {
            minuteMyLabel.setValue(0);
        }

        if (secondMyLabel != null) {
            secondMyLabel.setValue(0);
        }

        final Form form = getComponentForm();
        if ((form != null) && (form == Display.getInstance().getCurrent())) {
            form.repaint(getAbsoluteX(), getAbsoluteY(), getPreferredW(), getPreferredH());
        }
    }

    public void addEndListener(CountDownEndListener l) {
        if (allListener == null) {
            allListener = new Vector();
        }

        allListener.addElement(l);
    }

    public void clearEndListener() {
        if (allListener != null) {
            allListener.removeAllElements();
        }
    }

    private void sendStartListener() {
        if (allListener != null) {
            for (int i = 0; i < allListener.size(); i ++) {
                Object o = allListener.elementAt(i);
                if ((o != null) && (o instanceof CountDownEndListener)) {
                    ((CountDownEndListener)o).onStart();
                }
            }
        }
    }

    /**
     * isExpire is set before clear() so the thread loop stops at its next check and clear() skips
     * the zeroing. The digit row is replaced by the caption before listeners are told. isTimeEnd
     * is true only when the countdown thread saw the deadline pass.
     */
    final void sendEndListener(boolean isTimeEnd) {
        isExpire = true;
        clear();

        if (contains(mainContainer)) {
            removeComponent(mainContainer);
        }

        if (!contains(endLabel)) {
            addComponent(endLabel);
        }

        if (allListener != null) {
            for (int i = 0; i < allListener.size(); i ++) {
                Object o = allListener.elementAt(i);
                if ((o != null) && (o instanceof CountDownEndListener)) {
                    ((CountDownEndListener)o).onEnd(isTimeEnd);
                }
            }
        }
    }

    final void showRemainTime(long lRemainTime) {
        RemainTime remainTime = parserRemainTime(lRemainTime);

        dayMyLabel.setValue(remainTime.day);
        hourMyLabel.setValue(remainTime.hour);
        minuteMyLabel.setValue(remainTime.minute);
        secondMyLabel.setValue(remainTime.second);
    }

    /**
     * Peels off days, hours, minutes and seconds with successive division and remainder; leftover
     * milliseconds are dropped, so 1,999 ms shows as 1 second.
     */
    private RemainTime parserRemainTime(long lRemainTime) {
        RemainTime remainTime = new RemainTime();

        remainTime.day = lRemainTime / DAY_MILLIS;
        long temp = lRemainTime % DAY_MILLIS;
        remainTime.hour = temp / HOUR_MILLIS;
        temp = temp % HOUR_MILLIS;
        remainTime.minute = temp / MINUTE_MILLIS;
        temp = temp % MINUTE_MILLIS;
        remainTime.second = temp / SECOND_MILLIS;

        return remainTime;
    }

    private class RemainTime {
        long day;
        long hour;
        long minute;
        long second;

        public RemainTime() {
            day = 0;
            hour = 0;
            minute = 0;
            second = 0;
        }
    }

    /**
     * One unit cell: up to two number labels 18 pixels wide and a unit label 25 pixels wide, all
     * 25 pixels high and placed by coordinates.
     */
    private static class MyLabel extends Container {
        Label firstDigitLabel;
        Label secondDigitLabel;
        Label unitLabel;
        final CountDownLabel countDownLabel;

        public MyLabel(CountDownLabel cdl, String unitsString) {
            countDownLabel = cdl;
            firstDigitLabel = null;
            secondDigitLabel = null;
            unitLabel = null;

            // The day cell skips the first number slot, so its width is 43 pixels instead of 61,
            // its second number label sits at x 0 and its unit label at x 18. firstDigitLabel is
            // still created and written by setValue but never added.
            final boolean isDay = "\u5929".equals(unitsString);
            final int numberWidth = 18;
            final int unitWidth = 25;
            final int height = 25;
            final int width = (isDay ? 0 : numberWidth) + numberWidth + unitWidth;
            setLayout(new CoordinateLayout(width, height));
            setPreferredW(width);
            setPreferredH(height);

            firstDigitLabel = new Label("0");
            if (!isDay) {
                addComponent(firstDigitLabel);
                firstDigitLabel.setX(0);
            }
            firstDigitLabel.setY(0);
            firstDigitLabel.setPreferredW(numberWidth);
            firstDigitLabel.setPreferredH(height);
            firstDigitLabel.getStyle().setFont(UserInterface.FONT_SMALL);
            firstDigitLabel.getStyle().setFgColor(0xffffff);
            firstDigitLabel.setEndsWith3Points(false);

            secondDigitLabel = new Label("0");
            addComponent(secondDigitLabel);
            secondDigitLabel.setX(isDay ? 0 : numberWidth);
            secondDigitLabel.setY(0);
            secondDigitLabel.setPreferredW(numberWidth);
            secondDigitLabel.setPreferredH(height);
            secondDigitLabel.getStyle().setFont(UserInterface.FONT_SMALL);
            secondDigitLabel.getStyle().setFgColor(0xffffff);
            secondDigitLabel.setEndsWith3Points(false);

            unitLabel = new Label(unitsString);
            addComponent(unitLabel);
            unitLabel.setX(isDay ? numberWidth : numberWidth * 2);
            unitLabel.setY(0);
            unitLabel.setPreferredW(unitWidth);
            unitLabel.setPreferredH(height);
            unitLabel.getStyle().setFont(UserInterface.FONT_SMALL);
            unitLabel.getStyle().setFgColor(0xffffff);
            unitLabel.setEndsWith3Points(false);
        }

        /**
         * Keeps only the last two decimal digits, so 123 days shows as 23, and pads single digits
         * with a leading zero. The single-cell unit shows the value unpadded in its one cell.
         */
        public void setValue(long value) {
            value = value % 100;

            String valueString = String.valueOf(value);
            if (valueString.length() == 1) {
                valueString = new StringBuffer("0").append(valueString).toString();
            }

            firstDigitLabel.setText(valueString.substring(0, 1));
            // contains(firstDigitLabel) tells two-slot cells from the day cell: a value of 7 shows
            // "0" and "7" in a two-slot cell and "7" alone in the day cell.
            secondDigitLabel.setText(contains(firstDigitLabel) ? valueString.substring(1, 2) : String.valueOf(value));
        }
    }
}
