/*
 * Declares start and end hooks for reporting how long a page stays shown.
 */
package com.torrerex.dependencies.page;

public interface IPageViewTrack {
    void reportPageDurationStart();
    void reportPageDurationEnd();
}
