/*
 * Holds integer identifiers for string resources as public static fields. They are not final, so
 * readers get whatever value the field holds at run time.
 */
package app.res2;

public abstract class AppStringResources {
    public static int progress_egg_accessibility = 2131886449;
    public static int progress_egg_reward_action = 2131886450;
    public static int progress_egg_reward_count_name = 2131886451;
    public static int progress_egg_reward_generic_name = 2131886452;
    public static int progress_egg_reward_login_action = 2131886453;
    public static int progress_egg_reward_login_invalid = 2131886454;
    public static int progress_egg_reward_title = 2131886455;
    public static int widget_description = 2131886579;
    public static int widget_home_name = 2131886580;
}
