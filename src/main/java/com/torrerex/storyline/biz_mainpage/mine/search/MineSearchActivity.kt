/*
 * Opens a search over the user's watch history and collected videos, using the pad subclass on
 * square screens. createIntent stores the caller's extra source in a shared companion field before
 * launch. The factory's DefaultSearchDataSource merges repository results with whatever that field
 * holds at each load. onCreate styles the system bars from the remote dark-mode flag and hands the
 * view model and default index to the Compose screen; onDestroy clears the field unless the
 * activity is only being recreated.
 */
package com.torrerex.storyline.biz_mainpage.mine.search

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.mainpage.compose.MineSearchScreen
import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import shortvideo.SearchDataSource
import shortvideo.VideoFeedRepository

open class MineSearchActivity : com.torrerex.dependencies.base.WeiGuanFontScaleActivity() {

  companion object {
    // Extra source set by createIntent whose results are appended to the default ones; cleared in onDestroy.
    var pendingDataSource: SearchDataSource? = null

    fun createViewModelFactory(): ViewModelProvider.Factory {
      return MineSearchViewModelFactory()
    }

    fun handleBackPressed(activity: MineSearchActivity) {
      activity.onBackPressedDispatcher.onBackPressed()
    }
    fun  createIntent(
      context: android.content.Context,
      dataSource: SearchDataSource,
      index: String,
    ): android.content.Intent {
      // Set before the intent is returned; the field is read at each load, so a later call also
      // changes the results of any open search screen.
      pendingDataSource = dataSource
      return android.content.Intent(
        context,
        if (AppHelper.isSquareScreen()) MineSearchPadActivity::class.java else MineSearchActivity::class.java,
      ).apply {
        putExtra("default_index", index)
      }
    }
  }


  val viewModel: MineSearchViewModel by viewModels { createViewModelFactory() }

  override fun onCreate(savedInstanceState: android.os.Bundle?) {
    super.onCreate(savedInstanceState)
    // Drawing bar backgrounds with translucency off lets the colours set in applyStatusBarStyle
    // show.
    window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    applyStatusBarStyle(RemoteConfigManager.isHomeDarkMode)

    setContent {
      // A missing extra becomes an empty string.
      val defaultIndex = intent.getStringExtra("default_index").orEmpty()
      MineSearchScreen(
        viewModel = viewModel,
        indexedValue = defaultIndex,
        onBack = { handleBackPressed(this) },
      )
    }

  }

  override fun onDestroy() {
    super.onDestroy()
    // Keeping the source across a configuration change serves the recreated activity, which reuses
    // the same view model.
    if (!isChangingConfigurations) pendingDataSource = null
  }

  override fun onThemeChanged() {
    super.onThemeChanged()
    applyStatusBarStyle(RemoteConfigManager.isHomeDarkMode)
  }

  private fun applyStatusBarStyle(isDark: Boolean) {
    BarUtils.setStatusBarColor(this, if (isDark) android.graphics.Color.parseColor("#1A1A1A") else android.graphics.Color.WHITE)
    // Light mode is the inverse of isDark, so icons contrast with the bar colour.
    BarUtils.setStatusBarLightMode(this, isDark.not())
    BarUtils.setNavBarColor(this, if (isDark) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    BarUtils.setNavBarLightMode(this, isDark.not())
  }
  class DefaultSearchDataSource : SearchDataSource {

    private val remoteSource = VideoFeedRepository()
    override suspend fun loadHistory(page: Int, size: Int): List<ShortVideoVO> {
      // Repository items come first; with no extra source set, only they are returned.
      return remoteSource.loadHistory(page, size) + pendingDataSource?.loadHistory(page, size).orEmpty()
    }

    override suspend fun loadCollected(page: Int, size: Int): List<ShortVideoVO> {
      return remoteSource.loadCollected(page, size) + pendingDataSource?.loadCollected(page, size).orEmpty()
    }

  }


  class MineSearchViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      return MineSearchViewModel(DefaultSearchDataSource()) as T
    }
  }
}
