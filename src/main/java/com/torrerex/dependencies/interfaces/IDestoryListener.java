package com.torrerex.dependencies.interfaces;

/**
 * @description is Destroy
 */

public interface IDestoryListener {
    /**
     * Returns true once the implementer considers itself destroyed.
     */
    boolean isDestroy();
}
