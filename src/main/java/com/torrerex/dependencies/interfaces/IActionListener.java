package com.torrerex.dependencies.interfaces;

/**
 * Generic callback; what type and data mean depends on the action string.
 */
public interface IActionListener {
    /**
     * 统一的事件出发接口，用于给被调用方传递数据
     *
     * @param action the action name.
     * @param type   the action type.
     * @param data   the message data.
     */
    void runAction(String action, int type, Object data);
}
