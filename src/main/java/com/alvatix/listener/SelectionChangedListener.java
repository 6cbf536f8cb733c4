/*
 * Single-method callback that passes its implementer an integer index.
 */
package com.alvatix.listener;

public interface SelectionChangedListener
{
    void onChanged(int index);
}
