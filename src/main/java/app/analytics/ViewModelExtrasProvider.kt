/*
 * Supplies CreationExtras for a view model lookup: the caller's producer first, then the owner's
 * default extras, then an empty set.
 */
package app.analytics

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class ViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    /**
     * The owner Lazy is read only when extrasProducer is null, so a supplied producer never forces
     * the owner to be created.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke()
            ?: ownerLazy.value.let {
                    (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                } ?: CreationExtras.Empty
}
