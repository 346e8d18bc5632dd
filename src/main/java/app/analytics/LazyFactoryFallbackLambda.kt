/*
 * Chooses the ViewModel factory from the owner held by ownerLazy when that owner has a default
 * factory, otherwise the fragment's own default factory.
 */
package app.analytics

import androidx.lifecycle.ViewModelStoreOwner
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

class LazyFactoryFallbackLambda(
    private val fragment: Fragment,
    private val ownerLazy: Lazy<*>,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Forces the Lazy; a value that is not a ViewModelStoreOwner makes this cast throw.
        val owner = (ownerLazy.value as ViewModelStoreOwner)
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
