/*
 * Returns the same stored fragment instance on every call, as a no-argument function.
 */
package app.analytics

import androidx.fragment.app.Fragment

class FragmentSourceLambda(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
