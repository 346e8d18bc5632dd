/*
 * Contract for picking a size-limit value for a dialog panel and for rewriting its width and
 * height measure specs against fixed and maximum sizes.
 */
package miuix.appcompat.app.strategy;

import android.util.TypedValue;

import miuix.appcompat.app.DialogContract;

public interface IPanelMeasureRule {
    TypedValue selectLimitValue(boolean useFull, boolean isPortrait, int screenHeightDp, DialogContract.ValueList valueList);

    int measurePanelWidth(int widthMeasureSpec, int fixedValue, int maxValue);

    int measurePanelHeight(int heightMeasureSpec, int fixedValue, int maxValue, int maxLimitValue, boolean useMaxLimit);
}
