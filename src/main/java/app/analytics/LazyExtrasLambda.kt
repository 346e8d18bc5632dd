/*
 * Picks CreationExtras in order: the provider's non-null result, else the owner's default extras,
 * else CreationExtras.Empty.
 */
package app.analytics

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

class LazyExtrasLambda(
    private val provider: (() -> CreationExtras?)?,
    private val ownerLazy: Lazy<*>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        provider?.invoke()?.let { return it }
        // Reading value initializes the Lazy on first use; the cast throws if it holds no
        // ViewModelStoreOwner.
        val owner = (ownerLazy.value as ViewModelStoreOwner)
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
