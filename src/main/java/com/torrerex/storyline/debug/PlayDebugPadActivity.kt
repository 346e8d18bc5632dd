/*
 * Declares a pad variant that adds nothing to PlayDebugActivity.
 */
package com.torrerex.storyline.debug

class PlayDebugPadActivity : PlayDebugActivity()
