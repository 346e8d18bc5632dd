/*
 * Defines the integer codes for kinds of haptic feedback: each private id from 0 to 24 is combined
 * with one shared marker bit to form a package-visible flag value. The ids are declared first so
 * the flag constants below can be built from them, and every value is a static final compile-time
 * constant, so there is no shared mutable state and no call order to respect.
 */
package miuix.view;

/**
 * Holds only constants and is package-private, so the flag values can be read only from code in
 * miuix.view.
 */
class MiuiHapticFeedbackConstants {
    /**
     * Ids run without gaps from 0 to 24, one per flag below, and each must stay unique, since a
     * flag's value is derived from its id alone.
     */
    private static final int M_FLAG_MIUI_HAPTIC_TAP_NORMAL_ID = 0;
    private static final int M_FLAG_MIUI_HAPTIC_TAP_LIGHT_ID = 1;
    private static final int M_FLAG_MIUI_HAPTIC_FLICK_ID = 2;
    private static final int M_FLAG_MIUI_HAPTIC_SWITCH_ID = 3;
    private static final int M_FLAG_MIUI_HAPTIC_MESH_HEAVY_ID = 4;
    private static final int M_FLAG_MIUI_HAPTIC_MESH_NORMAL_ID = 5;
    private static final int M_FLAG_MIUI_HAPTIC_MESH_LIGHT_ID = 6;
    private static final int M_FLAG_MIUI_HAPTIC_LONG_PRESS_ID = 7;
    private static final int M_FLAG_MIUI_HAPTIC_POPUP_NORMAL_ID = 8;
    private static final int M_FLAG_MIUI_HAPTIC_POPUP_LIGHT_ID = 9;
    private static final int M_FLAG_MIUI_HAPTIC_PICK_UP_ID = 10;
    private static final int M_FLAG_MIUI_HAPTIC_SCROLL_EDGE_ID = 11;
    private static final int M_FLAG_MIUI_HAPTIC_TRIGGER_DRAWER_ID = 12;
    private static final int M_FLAG_MIUI_HAPTIC_FLICK_LIGHT_ID = 13;
    private static final int M_FLAG_MIUI_HAPTIC_HOLD_ID = 14;
    private static final int M_FLAG_MIUI_BOUNDARY_SPATIAL_ID = 15;
    private static final int M_FLAG_MIUI_BOUNDARY_TIME_ID = 16;
    private static final int M_FLAG_MIUI_BUTTON_LARGE_ID = 17;
    private static final int M_FLAG_MIUI_BUTTON_MIDDLE_ID = 18;
    private static final int M_FLAG_MIUI_BUTTON_SMALL_ID = 19;
    private static final int M_FLAG_MIUI_GEAR_LIGHT_ID = 20;
    private static final int M_FLAG_MIUI_GEAR_HEAVY_ID = 21;
    private static final int M_FLAG_MIUI_KEYBOARD_ID = 22;
    private static final int M_FLAG_MIUI_ALERT_ID = 23;
    /**
     * Highest id in use; a new kind would take 25 and needs its own matching flag constant below.
     */
    private static final int M_FLAG_MIUI_ZAXIS_SWITCH_ID = 24;

    /**
     * A string whose text equals its own constant name, kept apart from the integer flags.
     */
    static final String FLAG_MIUI_HAPTIC_VERSION = "FLAG_MIUI_HAPTIC_VERSION";
    /**
     * Marker bit 28 shared by every flag below, so value & FLAG_MIUI_HAPTIC is nonzero for each of
     * them; all ids sit far below this bit, so the OR never alters the id.
     */
    static final int FLAG_MIUI_HAPTIC = 0x10000000;
    /**
     * Adding 0x0000 leaves the id unchanged, so each flag is the marker OR its id; here 0x10000000
     * | 0 = 0x10000000, which equals the marker itself.
     */
    static final int FLAG_MIUI_HAPTIC_TAP_NORMAL = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_TAP_NORMAL_ID);
    static final int FLAG_MIUI_HAPTIC_TAP_LIGHT = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_TAP_LIGHT_ID);
    static final int FLAG_MIUI_HAPTIC_FLICK = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_FLICK_ID);
    static final int FLAG_MIUI_HAPTIC_SWITCH = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_SWITCH_ID);
    static final int FLAG_MIUI_HAPTIC_MESH_HEAVY = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_MESH_HEAVY_ID);
    static final int FLAG_MIUI_HAPTIC_MESH_NORMAL = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_MESH_NORMAL_ID);
    static final int FLAG_MIUI_HAPTIC_MESH_LIGHT = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_MESH_LIGHT_ID);
    static final int FLAG_MIUI_HAPTIC_LONG_PRESS = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_LONG_PRESS_ID);
    static final int FLAG_MIUI_HAPTIC_POPUP_NORMAL = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_POPUP_NORMAL_ID);
    static final int FLAG_MIUI_HAPTIC_POPUP_LIGHT = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_POPUP_LIGHT_ID);
    /**
     * Worked example: id 10 gives 0x10000000 | 10 = 0x1000000A, and masking that with 0xFFFF gets
     * back 10.
     */
    static final int FLAG_MIUI_HAPTIC_PICK_UP = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_PICK_UP_ID);
    static final int FLAG_MIUI_HAPTIC_SCROLL_EDGE = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_SCROLL_EDGE_ID);
    static final int FLAG_MIUI_HAPTIC_TRIGGER_DRAWER = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_TRIGGER_DRAWER_ID);
    static final int FLAG_MIUI_HAPTIC_FLICK_LIGHT = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_FLICK_LIGHT_ID);
    static final int FLAG_MIUI_HAPTIC_HOLD = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_HAPTIC_HOLD_ID);
    static final int FLAG_MIUI_BOUNDARY_SPATIAL = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_BOUNDARY_SPATIAL_ID);
    static final int FLAG_MIUI_BOUNDARY_TIME = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_BOUNDARY_TIME_ID);
    static final int FLAG_MIUI_BUTTON_LARGE = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_BUTTON_LARGE_ID);
    static final int FLAG_MIUI_BUTTON_MIDDLE = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_BUTTON_MIDDLE_ID);
    static final int FLAG_MIUI_BUTTON_SMALL = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_BUTTON_SMALL_ID);
    static final int FLAG_MIUI_GEAR_LIGHT = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_GEAR_LIGHT_ID);
    static final int FLAG_MIUI_GEAR_HEAVY = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_GEAR_HEAVY_ID);
    static final int FLAG_MIUI_KEYBOARD = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_KEYBOARD_ID);
    static final int FLAG_MIUI_ALERT = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_ALERT_ID);
    /**
     * Last flag, 0x10000000 | 24 = 0x10000018, the largest value in the set.
     */
    static final int FLAG_MIUI_ZAXIS_SWITCH = FLAG_MIUI_HAPTIC | (0x0000 + M_FLAG_MIUI_ZAXIS_SWITCH_ID);
    /**
     * @hide
     */
    public static final int VIRTUAL_RELEASED = 2;

}
