/*
 * Two-call callback: a start notice, then an end notice with a timeout flag.
 */
package com.alvatix.listener;

public interface CountDownEndListener
{
    void onStart();

    void onEnd(boolean isTimeout);
}
