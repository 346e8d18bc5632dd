/*
 * Supplies CreationExtras for a fragment's ViewModels: the provider's non-null result wins, else
 * the host activity's default extras.
 */
package app.analytics

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentExtrasLambda(
    private val provider: (() -> CreationExtras?)?,
    private val fragment: Fragment,
) : () -> CreationExtras {
    /**
     * The fallback calls requireActivity, which throws if the fragment is not attached to an
     * activity.
     */
    override fun invoke(): CreationExtras =
        provider?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
}
