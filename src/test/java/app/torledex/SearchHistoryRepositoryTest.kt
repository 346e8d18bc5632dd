package app.torledex

import android.app.Application
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SearchHistoryRepositoryTest {

    @get:Rule
    val standIn = StandInServer()

    @Test
    fun historyIsNewestFirstWithoutRepeatsAndOutlivesTheRepository() = runBlocking {
        val first = SearchHistoryRepository()
        // Each repository loads the stored history before changing it. A fresh repository then
        // reads it back, showing the change reached storage.
        first.loadHistory().first()
        first.addHistory("Harbor")
        first.addHistory("Courier")
        // Adding Harbor again moves it to the front without a second entry.
        first.addHistory("Harbor")
        assertEquals(listOf("Harbor", "Courier"), SearchHistoryRepository().loadHistory().first().toList())

        val second = SearchHistoryRepository()
        second.loadHistory().first()
        second.removeHistory("Harbor")
        assertEquals(listOf("Courier"), SearchHistoryRepository().loadHistory().first().toList())
        second.clearHistory()
        // Cleared history reads as an empty set.
        assertEquals(emptySet<String>(), SearchHistoryRepository().loadHistory().first())
    }

    @Test
    fun searchAndSuggestionsReachTheStandInsMatches() = runBlocking {
        val repository = SearchHistoryRepository()
        assertEquals(listOf("Harbor Lights"), repository.searchSuggestions("Harbor").first().map { it.title })
        val titles = SearchHistoryRepository().searchItems("Harbor", 1, 10).first().map { it.title }
        assertEquals(listOf("Harbor Lights"), titles)
    }
}
