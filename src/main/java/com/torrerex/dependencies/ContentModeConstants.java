/*
 * Integer codes naming content modes. The values are distinct but not contiguous, so callers
 * compare against these names rather than assuming a numeric range.
 */
package com.torrerex.dependencies;

public class ContentModeConstants {
    public final static int CONTENT_MODE_INIT = 0;
    public final static int CONTENT_MODE_CLASSIC = 1;
    @Deprecated
    public final static int CONTENT_MODE_EXPENSIVE = 4;

    public final static int CONTENT_MODE_IQIYI = 7;
    public final static int CONTENT_MODE_BASIC = 9;

    public final static int CONTENT_MODE_PLAYLET = 15;

    public final static int CHILD = 5;
    public final static int CONTENT_MODE_DOU_KY = 6;
    public final static int CONTENT_MODE_MGO = 8;
    public final static int CONTENT_MODE_MIGU = 10;
}
