package app.analytics

import androidx.fragment.app.p0_2
import androidx.lifecycle.ViewModelStore

class LazyStoreSourceLambda(
    private val ownerLazy: Lazy<*>,
) : () -> ViewModelStore {
    /**
     * Reads the store from the result of p0_2.a on every call.
     */
    override fun invoke(): ViewModelStore = p0_2.a(ownerLazy).viewModelStore
}
