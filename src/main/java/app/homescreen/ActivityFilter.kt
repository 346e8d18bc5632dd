/*
 * Predicate that returns true only when the given value is an Activity instance, including
 * subclasses.
 */
package app.homescreen

import android.app.Activity

internal class ActivityFilter : Function1<Any?, Boolean> {
    override fun invoke(value: Any?): Boolean {
        return value is Activity
    }
}
