/*
 * Delegates to the wrapped provider on every call, returning whatever owner it yields at that
 * moment.
 */
package app.analytics

import androidx.lifecycle.ViewModelStoreOwner

class OwnerGetterLambda(
    private val provider: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = provider()
}
