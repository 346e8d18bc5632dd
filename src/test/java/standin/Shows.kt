package standin

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText

/** Whether some node on screen has [text] in its text; false while no Compose content is on screen yet (a screen that composes after it resumes). */
fun ComposeTestRule.shows(text: String): Boolean =
    runCatching { onAllNodesWithText(text, substring = true).fetchSemanticsNodes() }.getOrNull().orEmpty().isNotEmpty()
