package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.res2.IdRes
import com.torrerex.storyline.biz_mainpage.mine.setting.SettingActivity
import com.torrerex.storyline.webview.WebActivity

/**
 * A page of the settings screen drawn with Compose; SettingActivity's title bar shows [getTitle]
 * while the page is in front.
 */
abstract class BaseComposeFragment : Fragment() {

    @Composable
    abstract fun ContentView()

    /**
     * The default empty title leaves SettingActivity's title bar blank.
     */
    open fun getTitle(): String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { ContentView() } }

    override fun onResume() {
        // The title is set only when the host is SettingActivity; other hosts are left alone.
        super.onResume()
        (activity as? SettingActivity)?.setTitleText(getTitle())
    }

    /**
     * A page brought back with show() gets no onResume, so the title is set here as well.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) (activity as? SettingActivity)?.setTitleText(getTitle())
    }

    /** Opens [url] in the app's web page. */
    fun openUrl(url: String) {
        WebActivity.start(requireContext(), url, null)
    }

    /** Opens [fragment] in the settings screen's container; back returns to this page. */
    fun replaceFragment(fragment: Fragment) {
        // replace removes this page's view. Back pops the transaction and restores the page, along
        // with its title through onResume.
        parentFragmentManager.beginTransaction()
            .replace(IdRes.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
