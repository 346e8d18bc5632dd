/*
 * Pad variant chosen by StrangerActivity.open; it inherits every behaviour unchanged.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger

class StrangerPadActivity : StrangerActivity()
