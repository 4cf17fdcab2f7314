/*
 * Contract for splitting a value and its units into display parts.
 */
package com.briredex.app.ui.format;

import java.util.HashMap;

public interface ValueFormatter {
    HashMap format(Float value, String units);
}
