/*
 * Scales a value by the first of 1, 1000 and 1000000 that brings it under 1000, or by 1000000 if
 * none does. It returns the original value and units along with the chosen prefix, divisor, scaled
 * value and prefixed unit in one map.
 */
package com.briredex.app.ui.format;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class PrefixValueFormatter implements ValueFormatter {
    private static final String TAG = PrefixValueFormatter.class.getSimpleName();
    /**
     * Sorted map, so factors are tried smallest first.
     */
    private final TreeMap prefixes;

    @SuppressWarnings("unchecked")
    public PrefixValueFormatter()
    {
        prefixes = new TreeMap();
        prefixes.put(1, "");
        prefixes.put(1000, "k");
        prefixes.put(1000000, "M");
    }

    @Override
    @SuppressWarnings("unchecked")
    public final HashMap format(Float value, String units) {
        HashMap formatted = new HashMap();

        formatted.put("value", value);
        formatted.put("units", units);

        Iterator it = prefixes.keySet().iterator();

        while (it.hasNext()) {
            Integer prefixFactor = (Integer) it.next();
            String prefixName = (String) prefixes.get(prefixFactor);
            // Example: 2500 W gives 2500 at factor 1, so factor 1000 is tried, giving 2.5, prefix
            // k and unit kW. Negative values are already below 1000, so they keep no prefix.
            Float prefixValue = value / prefixFactor;

            // the largest prefix is used whatever the value
            if (!(prefixValue < 1000) && it.hasNext()) continue;
            else {
                formatted.put("prefix", prefixName);
                formatted.put("divisor", prefixFactor);
                formatted.put("formatted_value", prefixValue);
                formatted.put("formatted_unit", prefixName + units);
                break;
            }
        }

        if (!formatted.containsKey("prefix")) {
            formatted.put("prefix", "");
            formatted.put("divisor", 1);
            formatted.put("formatted_value", value);
            formatted.put("formatted_unit", units);
        }

        return formatted;
    }
}
