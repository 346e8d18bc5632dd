/*
 * Supplies the CreationExtras for a ViewModel lookup: extras from the caller's producer win,
 * otherwise the owner's default extras are used, otherwise an empty set.
 */
package app.settings

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class CreationExtrasSupplier(
    val extrasProducer: (() -> CreationExtras)?,
    val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val custom = extrasProducer?.invoke()
        // With no producer, or a producer that returns null, the lookup falls through and only
        // then resolves the owner Lazy.
        if (custom != null) return custom
        val owner = ownerLazy.value
        return (owner as? HasDefaultViewModelProviderFactory)?.run {
            defaultViewModelCreationExtras
        } ?: CreationExtras.Empty
    }
}
