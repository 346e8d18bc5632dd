/*
 * Declares one no-argument callback, documented as restoring the UI on return.
 */
package com.torrerex.dependencies.interfaces;

public interface IUIResumeListener {


    /**
     * 回来恢复
     */
    void onUIResume();

}
