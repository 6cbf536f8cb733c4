/*
 * Single-method callback that passes its implementer the new City value.
 */
package com.alvatix.listener;

import com.alvatix.data.City;

public interface CityChangedListener
{
    void onChanged(City city);
}
