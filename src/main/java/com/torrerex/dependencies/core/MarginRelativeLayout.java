/*
 * Wraps an inner RelativeLayout, exposed as mChild, that the inflation constructor creates to fill
 * the whole view, and logs every layout-params change before applying it.
 */
package com.torrerex.dependencies.core;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MarginRelativeLayout extends RelativeLayout {

    public RelativeLayout mChild;
    private static final String TAG = "MarginRelativeLayout";

    public MarginRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATCH_PARENT in both dimensions makes the child fill this layout, and its margins start
        // at zero.
        ViewGroup.MarginLayoutParams params  =new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mChild = new RelativeLayout(context);
        addView(mChild, params);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The new params are logged at info level on every call, including calls made during
        // inflation.
        Log.i(TAG, "setLayoutParams() called with: params = [" + params + "]");
        super.setLayoutParams(params);
    }
}
