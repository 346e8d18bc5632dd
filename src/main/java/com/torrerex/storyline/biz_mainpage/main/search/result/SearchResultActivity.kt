package com.torrerex.storyline.biz_mainpage.main.search.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.torrerex.dependencies.base.WeiGuanActivity

/**
 * Results page for one keyword, opened by the SearchResult deep link; the screen is drawn by
 * [SearchResultScreen].
 */
class SearchResultActivity : WeiGuanActivity() {

    companion object {
        fun start(context: Context, keyword: String) {
            val intent = Intent(context, SearchResultActivity::class.java)
            // The key must match the one read when the view model is built below.
            intent.putExtra("keyword", keyword)
            context.startActivity(intent)
        }

        fun startActivity(context: Context, keyword: String) = start(context, keyword)
    }

    val viewModel: SearchResultViewModel by lazy {
        // Created on first use, after the intent is set; a missing extra gives an empty keyword.
        SearchResultViewModel(intent.getStringExtra("keyword") ?: "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SearchResultScreen(viewModel) { finish() }
        }
    }
}
