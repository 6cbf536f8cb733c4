/*
 * Timer task that, after the cooldown, hides ActivePage's countdown hint and re-enables its resend
 * button on the UI thread.
 */
package com.alvatix.pages;

import com.sun.lwuit.Display;

import java.util.TimerTask;

class ResendCountdownTask extends TimerTask
{
    final ActivePage activePage;

    ResendCountdownTask(ActivePage activePage)
    {
        this.activePage = activePage;
    }

    public void run()
    {
        // The page's components change on the UI thread, not on this timer's.
        Display.getInstance().callSerially(new Runnable()
        {
            public void run()
            {
                activePage.hintLabel.setVisible(false);
                // While isRefreshing is set, only the hint is hidden and the button stays
                // disabled.
                if (!activePage.isRefreshing)
                {
                    activePage.resendCodeButton.setEnabled(true);
                }
                activePage.repaint();
            }
        });
    }
}
