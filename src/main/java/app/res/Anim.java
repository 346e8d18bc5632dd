/*
 * Groups four int handles in static fields that are not final, so any code can reassign them.
 */
package app.res;

public abstract class Anim {
    public static int activity_open_enter = 2130771980;
    public static int activity_open_exit = 2130771981;
    public static int slide_in_right = 2130772028;
    public static int slide_out_right = 2130772029;
}
