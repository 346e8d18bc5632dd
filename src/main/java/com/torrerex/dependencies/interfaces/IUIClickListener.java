/*
 * Lets an implementer accept a click listener and a long-click listener to attach.
 */
package com.torrerex.dependencies.interfaces;

import android.view.View;

public interface IUIClickListener {

    void setUIClickListener(View.OnClickListener listener);

    void setUILongClickListener(View.OnLongClickListener listener);
}
