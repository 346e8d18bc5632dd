package com.torrerex.storyline.biz_mainpage.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.storyline.App
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import res.R
import standin.StandInServer
import standin.waitFor

/** The home widget placed on the launcher: the app's start refreshes it with the stand-in's recommendations. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [WidgetUpdatesByProvider::class])
class HomeWidgetTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    /**
     * A getter, so each use reads the application as it is now.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    /**
     * Consent and the account are static: cleared so that later tests start without them.
     */
    @After
    fun signOut() = runBlocking<Unit> {
        AccountManager.mUserInfo = null
        AccountManager.mIsLogin = null
        PrivacyUtil.revokeAgree()
    }

    @Test
    fun theStartPutsTheStandInsRecommendedDramaOnTheWidget() {
        // Consent comes before the start, which only then runs the refresh.
        PrivacyUtil.agree()
        AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501}", UserInfo::class.java)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // One widget placed for the provider with the home layout.
        val id = widgets.createWidget(HomeWidgetProvider::class.java, R.layout.widget_home)

        // The start run again by hand, so that it finds the widget placed.
        app.onCreate()
        // Slot 1 is the last drama watched (none: a bundled poster), then the stand-in's most viewed, d1002.
        val poster = { widgets.getViewFor(id)!!.findViewById<ImageView>(R.id.poster_2)!! }
        // d1002's colour D8643F as the widget decodes it (RGB 565)
        waitFor { (poster().drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) } == 0xFFDE6539.toInt() }
        // The description is a prefix followed by the drama's title.
        assertEquals("新剧 The Last Courier", widgets.getViewFor(id)!!.findViewById<View>(R.id.poster_2_container)!!.contentDescription)
    }
}

/** Robolectric's widget manager has no update by provider, by which HomeWidgetProvider updates: apply it to each of the provider's widgets. */
@Implements(AppWidgetManager::class)
class WidgetUpdatesByProvider : ShadowAppWidgetManager() {
    /**
     * Forwards to the id-array update, once for all of the provider's widget ids.
     */
    @Implementation
    fun updateAppWidget(provider: ComponentName, views: RemoteViews) {
        updateAppWidget(getAppWidgetIds(provider), views)
    }
}
