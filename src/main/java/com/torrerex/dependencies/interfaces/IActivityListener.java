/*
 * Combines the action, UI-refresh and theme-change callbacks into one interface, adding nothing.
 */
package com.torrerex.dependencies.interfaces;

public interface IActivityListener extends IActionListener, IUIListener, IThemeListener {

}
