/*
 * Single-method callback that hands its implementer one untyped object.
 */
package com.alvatix.listener;

public interface MoreListener
{
    void onMore(Object o);
}
