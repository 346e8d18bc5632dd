package app.analytics

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewModelStore

class LazyStoreLambda(
    private val ownerLazy: Lazy<*>,
) : () -> ViewModelStore {
    /**
     * Reads the store from the owner that ownerLazy holds, on every call.
     */
    override fun invoke(): ViewModelStore = (ownerLazy.value as ViewModelStoreOwner).viewModelStore
}
