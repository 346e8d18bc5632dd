// Stand-in for Xiaomi MIUIX's SystemIntent, the base of the in-tree MiuiIntent constants; it adds none of its own here.
package miuix.android.content;

public class SystemIntent {
}
