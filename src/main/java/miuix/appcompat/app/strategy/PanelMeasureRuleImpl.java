/*
 * Chooses a panel's limit value from a value list and tightens AT_MOST measure specs: a positive
 * fixed size forces EXACTLY, otherwise a positive maximum caps the size.
 */
package miuix.appcompat.app.strategy;

import android.util.TypedValue;
import android.view.View;

import miuix.appcompat.app.DialogContract;

public class PanelMeasureRuleImpl implements IPanelMeasureRule {
    @Override
    public TypedValue selectLimitValue(boolean useFull, boolean isPortrait, int screenHeightDp, DialogContract.ValueList valueList) {
        if (valueList == null) {
            return null;
        }
        if (useFull) {
            return valueList.getFull();
        }
        if (isPortrait) {
            return valueList.getMinor();
        }
        // When not portrait, screens at least 500 dp tall use the minor value and shorter ones use
        // the major value.
        return screenHeightDp >= 500 ? valueList.getMinor() : valueList.getMajor();
    }

    @Override
    public int measurePanelWidth(int widthMeasureSpec, int fixedValue, int maxValue) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // EXACTLY and UNSPECIFIED specs are returned untouched.
        if (widthMode != View.MeasureSpec.AT_MOST) {
            return widthMeasureSpec;
        }
        if (fixedValue > 0) {
            return View.MeasureSpec.makeMeasureSpec(fixedValue, View.MeasureSpec.EXACTLY);
        }
        if (maxValue > 0) {
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            return View.MeasureSpec.makeMeasureSpec(Math.min(maxValue, size), View.MeasureSpec.AT_MOST);
        }
        return widthMeasureSpec;
    }

    @Override
    public int measurePanelHeight(int heightMeasureSpec, int fixedValue, int maxValue, int maxLimitValue, boolean useMaxLimit) {
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != View.MeasureSpec.AT_MOST) {
            return heightMeasureSpec;
        }
        if (fixedValue > 0) {
            return View.MeasureSpec.makeMeasureSpec(fixedValue, View.MeasureSpec.EXACTLY);
        }

        // maxLimitValue always caps the limit, so useMaxLimit false with maxValue 800 and
        // maxLimitValue 600 gives 600; a non-positive maxLimitValue leaves the spec unchanged.
        int limit = useMaxLimit ? maxLimitValue : maxValue;
        limit = Math.min(limit, maxLimitValue);
        if (limit > 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            // A limit of 600 with a spec size of 500 keeps 500.
            return View.MeasureSpec.makeMeasureSpec(Math.min(limit, size), View.MeasureSpec.AT_MOST);
        }
        return heightMeasureSpec;
    }
}
