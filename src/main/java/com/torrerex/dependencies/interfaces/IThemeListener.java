/*
 * Declares one callback, with no arguments or result, for a theme change.
 */
package com.torrerex.dependencies.interfaces;

public interface IThemeListener {
    void onThemeChanged();
}
