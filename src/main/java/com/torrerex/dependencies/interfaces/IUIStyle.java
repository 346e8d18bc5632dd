/*
 * Defines light (1) and dark (0) style codes, with a setter, a getter and callbacks for each style
 * and for a change.
 */
package com.torrerex.dependencies.interfaces;

/**
 * 界面切换风格
 *
 */

public interface IUIStyle {

    //白天-夜间
    /**
     * 白天
     * Style
     */
    int STYLE_LIGHT = 1;

    /**
     * 夜间
     * Style
     */
    int STYLE_DARK = 0;


    void setStyle(int style);

    int getStyle();

    void onStyleLight();

    void onStyleDark();

    void onStyleChange(int style);
}
