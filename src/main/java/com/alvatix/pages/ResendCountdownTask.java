package com.alvatix.pages;

import java.util.TimerTask;

/**
 * One-shot task ending the resend cooldown on an activation page.
 */
class ResendCountdownTask extends TimerTask
{
    final ActivePage activePage;

    ResendCountdownTask(ActivePage activePage)
    {
        this.activePage = activePage;
    }

    public void run()
    {
        activePage.hintLabel.setVisible(false);
        // Leaves the button disabled while a request is still refreshing.
        if (!activePage.isRefreshing)
        {
            activePage.resendCodeButton.setEnabled(true);
        }
        activePage.repaint();
    }
}
