/*
 * Chooses a view-model factory: the owner's default factory when it has one, else the fragment's
 * own default.
 */
package app.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

class ViewModelFactoryProvider(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>,
): Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        val storeOwner = owner.value
        // The lazy owner is read on each call; an owner that does not implement
        // HasDefaultViewModelProviderFactory falls back to the fragment.
        return (storeOwner as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
}
