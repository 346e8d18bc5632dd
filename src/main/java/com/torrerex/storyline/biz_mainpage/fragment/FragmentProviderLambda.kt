/*
 * Wraps a fragment as a function that always returns that same instance.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import androidx.fragment.app.Fragment

class FragmentProviderLambda(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
