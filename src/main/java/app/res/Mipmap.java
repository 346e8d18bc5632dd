/*
 * Holds a single int handle in a static field that is not final.
 */
package app.res;

public abstract class Mipmap {
    public static int ic_launcher = 2131689472;
}
