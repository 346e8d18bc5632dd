package com.torrerex.dependencies.interfaces;

/**
 * Interface constants are implicitly public static final and shared by every implementer.
 */
public interface IUIListener {

    /**
     * 取值
     */
    String ACTION_UPDATE_VALUE = "ACTION_UPDATE_VALUE";

    /**
     * 赋值
     */
    String ACTION_SET_VALUE = "ACTION_SET_VALUE";


    //刷新view
    String ACTION_APPEND_DATA_POSITION_START = "ACTION_APPEND_DATA_POSITION_START";
    String ACTION_NOTIFY_APPEND_DATA = "ACTION_NOTIFY_APPEND_DATA";
    String ACTION_INDICATOR_LAYOUT_REFRESH = "ACTION_INDICATOR_LAYOUT_REFRESH";

    /**
     * Marked deprecated, but the constant is still compiled in for existing references.
     */
    @Deprecated
    String ACTION_UPDATE_ITEM = "ACTION_UPDATE_ITEM";

    /**
     * 统一的事件刷新接口
     *
     * @param action the action name.
     * @param types  the action type.
     * @param data   the message data.
     */
    void onUIRefresh(String action, int types, Object data);
}
