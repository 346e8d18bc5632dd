/*
 * Adapts an owner-producing lambda into a function object that calls it again on every invoke.
 */
package app.settings

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerSupplier(val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
