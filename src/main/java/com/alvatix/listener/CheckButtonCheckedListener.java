/*
 * Single-method callback that passes its implementer one boolean state flag.
 */
package com.alvatix.listener;

public interface CheckButtonCheckedListener
{
    void onChanged(boolean isChecked);
}
