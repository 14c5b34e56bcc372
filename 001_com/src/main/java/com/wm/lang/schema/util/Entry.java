/*
 * Lets a decoded object put itself into a map under its own key.
 */
package com.wm.lang.schema.util;

import com.wm.lang.schema.CodableSymbol;

import java.util.Map;

public interface Entry
{
    public void addTo(Map<String,CodableSymbol> m);
}
