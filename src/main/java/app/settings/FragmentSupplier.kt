/*
 * Wraps a fixed Fragment as a no-argument function that returns that instance.
 */
package app.settings

import androidx.fragment.app.Fragment

class FragmentSupplier(val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
