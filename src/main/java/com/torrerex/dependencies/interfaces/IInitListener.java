/*
 * Declares three no-argument callbacks for finding views, filling their values and wiring their
 * events.
 */
package com.torrerex.dependencies.interfaces;

public interface IInitListener {

    /**
     * 实例化组件
     */
    void initFindViews();

    /**
     * 处理组件数据
     */
    void initViewsValue();

    /**
     * 处理组件事件
     */
    void initViewsEvent();

}
