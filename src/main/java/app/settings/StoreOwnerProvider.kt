/*
 * Turns an untyped producer into a ViewModelStoreOwner source.
 */
package app.settings

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerProvider(
    private val provider: () -> Any
): Function0<ViewModelStoreOwner> {

    override fun invoke(): ViewModelStoreOwner {
        // The producer must return a ViewModelStoreOwner, or this cast throws.
        return provider() as ViewModelStoreOwner
    }
}
