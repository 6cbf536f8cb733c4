/*
 * Three-outcome callback: failure with two strings, success with UserInfo, or cancellation.
 */
package com.alvatix.listener;

import com.alvatix.clientinfo.UserInfo;

public interface LogStatusListener
{
    void onFailed(String err, String detail);

    void onSucceed(UserInfo userInfo);

    void onCancelled();
}
