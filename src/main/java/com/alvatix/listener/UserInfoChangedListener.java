/*
 * Single-method callback that passes its implementer the new UserInfo value.
 */
package com.alvatix.listener;

import com.alvatix.clientinfo.UserInfo;

public interface UserInfoChangedListener
{
    void onChanged(UserInfo userInfo);
}
