/*
 * Single-method callback that passes its implementer the chosen DealPreview.
 */
package com.alvatix.listener;

import com.alvatix.data.DealPreview;

public interface SliderSelectedListener
{
    void onSelected(DealPreview dealPreview);
}
