package drama.detail

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The drama detail page's data: the detail with its appraisals, and the related dramas under it. */
@RunWith(RobolectricTestRunner::class)
class DramaRepositoryTest {
    /**
     * Starts signed out.
     */
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    @Test
    fun detailCarriesTheDramaAndItsAppraisalsWithTheirStates() = runBlocking {
        val detail = DramaRepository().observeDramaDetail("d1001").first()
        assertEquals("Harbor Lights", detail.shortVideoDetail.title)
        assertEquals(listOf("Lin Qiao", "Zhao Ming"), detail.shortVideoDetail.actors)
        // The !! operators fail the test if the detail carries no comments.
        val appraisal = detail.commentData!!.allComments!!.single()
        assertEquals("Gentle and well paced.", appraisal.documents)
        // The page's like and reply counters start from what the server sent.
        assertEquals(appraisal.supportNum, appraisal.supportNumState.intValue)
        assertEquals(appraisal.support, appraisal.supportState.value)
        assertEquals(appraisal.count, appraisal.countState.intValue)
        assertFalse(appraisal.isHot)
    }

    @Test
    fun relatedDramasLeaveOutTheDramaShown() = runBlocking {
        val related = DramaRepository().observeDetailRecommend("d1001", 1, 10).first()
        // Three other dramas; d1001's own title is not among them.
        assertEquals(listOf("The Last Courier", "Paper Crown", "Midnight Orchard"), related.map { it.item?.title })
    }

    /**
     * An unknown id makes first() throw; any RuntimeException subclass passes.
     */
    @Test(expected = RuntimeException::class)
    fun anUnknownDramaFailsTheDetail() {
        runBlocking { DramaRepository().observeDramaDetail("nope").first() }
    }
}
