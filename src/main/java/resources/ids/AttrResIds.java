/*
 * Holds one int per attribute name, grouped as plain public static fields. Because the fields are
 * not final, the compiler does not inline the values. Code that reads them always performs a field
 * access and sees the current value, and any code can reassign a field at runtime.
 */
package resources.ids;

public abstract class AttrResIds {
    public static int alpha = 0x7f030031;
    public static int coordinatorLayoutStyle = 0x7f030159;
    public static int font = 0x7f030227;
    public static int fontProviderAuthority = 0x7f030229;
    public static int fontProviderCerts = 0x7f03022a;
    public static int fontProviderFetchStrategy = 0x7f03022c;
    public static int fontProviderFetchTimeout = 0x7f03022d;
    public static int fontProviderPackage = 0x7f03022e;
    public static int fontProviderQuery = 0x7f03022f;

    public static int fontStyle = 0x7f030231;
    public static int fontVariationSettings = 0x7f030232;
    public static int fontWeight = 0x7f030233;
    public static int keylines = 0x7f0302a5;
    public static int layout_anchor = 0x7f0302ba;
    public static int layout_anchorGravity = 0x7f0302bb;
    public static int layout_behavior = 0x7f0302bc;
    public static int layout_dodgeInsetEdges = 0x7f0302ed;
    public static int layout_insetEdge = 0x7f0302f7;
    public static int layout_keyline = 0x7f0302f8;
    public static int statusBarBackground = 0x7f030496;
    public static int ttcIndex = 0x7f030568;
}
