/*
 * Pairs a seven-element int array with index fields 0 to 6 that name positions in it. For example,
 * SwitchToggleView_toggleIcon is 4 and selects 2130904387.
 */
package app.res;

public abstract class Styleable {
    /**
     * Both the array and the indices are mutable, so reordering one without the other misaligns
     * every lookup.
     */
    public static int[] SwitchToggleView = {2130903863, 2130904126, 2130904127, 2130904131, 2130904387, 2130904442, 2130904444};
    public static int SwitchToggleView_marginSize = 0;
    public static int SwitchToggleView_selected = 1;
    public static int SwitchToggleView_selectedBackground = 2;
    public static int SwitchToggleView_selectedTint = 3;
    public static int SwitchToggleView_toggleIcon = 4;
    public static int SwitchToggleView_unselectedBackground = 5;
    public static int SwitchToggleView_unselectedTint = 6;
}
