package com.torrerex.storyline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.analytics.DramaLibraryFragment
import app.analytics.MineFragment
import app.bottomnav.BottomNavCallback
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.EventMainNavBar
import com.torrerex.storyline.biz_mainpage.fragment.MainFragment
import com.torrerex.storyline.biz_mainpage.fragment.TrendingViewPagerFragment
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main page: the home, trending, drama library and mine tabs. Each tab's fragment is added on
 * first selection and then shown or hidden, so the fragments see onHiddenChanged. It is the
 * BottomNavCallback that the trending feed hands to its cards.
 */
class MainActivity : AppCompatActivity(), BottomNavCallback {
    private val mainViewModel: MainViewModel by viewModels()
    /**
     * Lazy so that findViewById runs only after setContentView. The order of the ids matches
     * TAB_FRAGMENTS.
     */
    private val tabViews by lazy {
        listOf(R.id.tab_home, R.id.tab_trending, R.id.tab_library, R.id.tab_mine).map { findViewById<TextView>(it)!! }
    }

    companion object {
        const val EXTRA_TAB_INDEX = "extra_tab_index"
        /**
         * A tab's position here is its index everywhere: selectTab, tagOf, currentMainTab and
         * EXTRA_TAB_INDEX.
         */
        private val TAB_FRAGMENTS = listOf<() -> Fragment>(
            ::MainFragment, ::TrendingViewPagerFragment, ::DramaLibraryFragment, ::MineFragment
        )

        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainViewModel.init()
        tabViews.forEachIndexed { index, view -> view.setOnClickListener { selectTab(index) } }
        mainViewModel.switchTabEvent.observe(this) { selectTab(it) }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // MineFragment gets the press only while Mine is the current tab. If it consumes
                // the press the activity stays; otherwise the activity finishes.
                val mine = supportFragmentManager.findFragmentByTag(tagOf(3)) as? MineFragment
                if (mainViewModel.currentMainTab == 3 && mine?.handleBackPressed() == true) return
                finish()
            }
        })
        findViewById<ComposeView>(R.id.main_bottom_box)!!.setContent { mainViewModel.InvokeMainBottomBox() }
        EventBus.getDefault().register(this)
        // On recreation the view model's tab is selected again, and the restored fragments are
        // found by tag instead of being added anew. A fresh start takes the intent's tab, or home.
        selectTab(if (savedInstanceState != null) mainViewModel.currentMainTab else tabIndexOf(intent) ?: 0)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The Mine tab's delete bar gives the navigation bar its colour, and takes it back on leaving. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainNavBar(event: EventMainNavBar) {
        BarUtils.setNavBarColor(this, event.colorInt)
        BarUtils.setNavBarLightMode(this, event.lightMode)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see this intent instead of the first one.
        setIntent(intent)
        tabIndexOf(intent)?.let { selectTab(it) }
    }

    /**
     * The tab that the intent asks for; an index outside 0..3 or none at all gives null. A Mine
     * sub-tab named by extra_mine_sub_tab is handed to MineFragment through the view model.
     */
    private fun tabIndexOf(intent: Intent?): Int? {
        // The Mine sub-tab is stored even when the intent carries no valid tab index.
        intent?.getStringExtra("extra_mine_sub_tab")?.let { mainViewModel.requestedMineSubTab = it }
        // The -1 default lies outside the indices, so a missing extra gives null.
        return intent?.getIntExtra(EXTRA_TAB_INDEX, -1)?.takeIf { it in TAB_FRAGMENTS.indices }
    }

    private fun tagOf(index: Int) = "main_tab_$index"

    fun selectTab(index: Int) {
        // Indices outside 0..3, from any caller, are ignored.
        if (index !in TAB_FRAGMENTS.indices) return
        mainViewModel.currentMainTab = index
        // NetworkPreloader reads this on the next start to preload the last tab.
        SettingUtils.put("last_main_tab_index", index)
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // One transaction adds the chosen tab on first use, or shows it, and hides every other
        // added tab. Tabs never opened stay unadded.
        TAB_FRAGMENTS.indices.forEach { i ->
            val fragment = fm.findFragmentByTag(tagOf(i))
            when {
                i == index && fragment == null -> transaction.add(R.id.main_container, TAB_FRAGMENTS[i](), tagOf(i))
                i == index -> transaction.show(fragment!!)
                fragment != null -> transaction.hide(fragment)
            }
        }
        // commitNow applies the change at once, so findFragmentByTag sees the new fragment right
        // away, including in the back handler.
        transaction.commitNow()
        tabViews.forEachIndexed { i, view -> view.isSelected = i == index }
    }
}
