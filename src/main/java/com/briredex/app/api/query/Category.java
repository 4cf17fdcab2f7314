package com.briredex.app.api.query;

/**
 * How a ReadingProperty is combined when readings of several devices merge.
 */
public final class Category {

    /**
     * Plain int constants, 0 to 4; any int is accepted where these are expected.
     */
    public static final int AVERAGE = 0;
    public static final int SUM = 1;
    public static final int TIMESTAMP = 2;
    public static final int ALARM = 3;
    public static final int NONE = 4;

    private Category() {
    }

}
