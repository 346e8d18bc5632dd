/*
 * Logs every console message from a page's JavaScript, with its level, text, source and line,
 * under the TopicsWebView tag.
 */
package com.torrerex.storyline.biz_mainpage.topics

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class ConsoleLogChromeClient : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        consoleMessage?.let {
            val level = it.messageLevel()
            val message = it.message()
            val source = it.sourceId()
            val line = it.lineNumber()
            Log.d("TopicsWebView", "$level: $message [$source:$line]")
        }
        // Returning true marks the message as handled by this client.
        return true
    }

}
