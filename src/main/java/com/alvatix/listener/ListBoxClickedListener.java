/*
 * Single-method callback that hands its implementer one untyped object.
 */
package com.alvatix.listener;

public interface ListBoxClickedListener
{
    void onClicked(Object obj);
}
