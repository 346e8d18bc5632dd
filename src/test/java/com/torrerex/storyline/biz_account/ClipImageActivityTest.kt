package com.torrerex.storyline.biz_account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.biz_account.view.ClipImageActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * ClipImageActivity takes the picture's path under "path" and returns the clipped file's path
 * under the same key.
 */
@RunWith(RobolectricTestRunner::class)
class ClipImageActivityTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun theChosenPictureComesBackCutToItsCentreSquare() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Nothing else in this test initializes Utils or MMKV, and the activity needs both.
        Utils.init(app)
        MMKV.initialize(app)
        val picture = File(app.cacheDir, "picked.png").apply {
            // A 40x20 picture has a centre square set by its shorter side, so the result must be
            // 20x20.
            outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val intent = Intent(app, ClipImageActivity::class.java).putExtra("path", picture.absolutePath)
        ActivityScenario.launchActivityForResult<ClipImageActivity>(intent).use { scenario ->
            rule.onNode(hasText("使用")).performClick()
            rule.waitForIdle()
            assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
            val clipped = BitmapFactory.decodeFile(scenario.result.resultData.getStringExtra("path"))
            assertEquals(20, clipped.width)
            assertEquals(20, clipped.height)
        }
    }
}
