package app.res2

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.res.Color2
import app.res.DrawableRes2
import app.res.Id
import app.res.Strings
import app.res.Style
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The numeric ids of the R-like classes must name the app's resources of the right type and value. */
@RunWith(AndroidJUnit4::class)
class ResourceIdsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val res = context.resources

    @Test
    fun numericIdsResolveToTheirResources() {
        val density = res.displayMetrics.density
        // Dimensions come back in pixels, dp times density. For example, 10 dp at density 2.0 is
        // 20 px, and 0.5 dp is 1 px.
        assertEquals(10f * density, res.getDimension(Dimens.dp_10), 0.01f)
        assertEquals(0.5f * density, res.getDimension(Dimens.dp_0_5), 0.01f)
        // getColor returns an ARGB Int: black with alpha 0x1A.
        assertEquals(0x1A000000, res.getColor(Color2.color_0x1A000000, null))
        // Type and entry name are both checked, so an id that resolves to another type with the
        // same name fails.
        assertEquals("dimen/dp_10", res.getResourceTypeName(Dimens.dp_10) + "/" + res.getResourceEntryName(Dimens.dp_10))
        assertEquals("text_save", res.getResourceEntryName(Strings.text_save))
        assertTrue(res.getString(Strings.text_save).isNotBlank())
        assertNotNull(res.getDrawable(DrawableRes2.ic_back, null))
        assertEquals("font", res.getResourceTypeName(Id.misans_condensed_expanded))
        assertNotNull(ResourcesCompat.getFont(context, Id.misans_condensed_expanded))
        // Only the first byte is read. The raw file must open with '{'.
        res.openRawResource(RawRes.playing).use { assertTrue(it.read() == '{'.code) }
        assertEquals("BottomSheetDialog", res.getResourceEntryName(Style.BottomSheetDialog))
    }
}
