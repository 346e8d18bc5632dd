/*
 * Holds nine int handles in non-final static fields. The names sort with upper-case first, and the
 * values rise from 2131951908 to 2131952781.
 */
package app.res;

public abstract class Style {
    public static int BottomNavTextStyle = 2131951908;
    public static int BottomSheetDialog = 2131951909;
    public static int CustomDialogTheme = 2131951914;
    public static int FullScreenDialog = 2131951920;
    public static int RightSlideDialogAnimation = 2131951955;
    public static int RightSlideDialogTheme = 2131951956;
    public static int RoundedImage = 2131951957;
    /**
     * The values jump from 2131951957 to 2131952780 where the lower-case names begin.
     */
    public static int bottomSheetStyleWrapper = 2131952780;
    public static int logout_translucent_dialog = 2131952781;
}
