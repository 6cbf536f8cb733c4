/*
 * Single-method callback that hands its implementer an untyped tag object.
 */
package com.alvatix.listener;

public interface CompletedListener
{
    void onCompleted(Object tag);
}
