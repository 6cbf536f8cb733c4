/*
 * Single-method callback that hands its implementer an untyped tag object.
 */
package com.alvatix.listener;

public interface ButtonClickedListener
{
    void onClicked(Object tag);
}
