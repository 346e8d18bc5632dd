/*
 * Enumerates the create, start and resume lifecycle stages.
 */
package com.torrerex.dependencies.page

enum class TypeUpdate {
    /**
     * onCreate回调
     */
    CREATE,

    /***
     * OnStart回调
     */
    START,

    /**
     * onResume回调
     */
    RESUME
}
