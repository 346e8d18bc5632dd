/*
 * Separate activity class for square screens, with the same behaviour as DeeplinkWebActivity.
 */
package com.torrerex.storyline.webview

class DeeplinkWebPadActivity : DeeplinkWebActivity() {

}
