package app.analytics

import androidx.fragment.app.Fragment
import androidx.fragment.app.p0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

class LazyFactoryLambda(
    private val fragment: Fragment,
    private val ownerLazy: Lazy<*>,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = p0_2.a(ownerLazy)
        // Prefers the owner's own default factory and falls back to the fragment's when the owner
        // provides none.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
