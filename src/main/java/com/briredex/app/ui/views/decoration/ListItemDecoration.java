package com.briredex.app.ui.views.decoration;

import android.content.Context;

/**
 * Row dividers for the alarm lists; the same line as the other lists.
 */
public class ListItemDecoration extends DividerItemDecoration {

    /**
     * Adds nothing; colour and width come from DividerItemDecoration.
     */
    public ListItemDecoration(Context context) {
        super(context);
    }
}
