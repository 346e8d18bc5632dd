/*
 * An immutable holder for one Long position value, marked @Keep so that code shrinking keeps the
 * class and its name.
 */
package com.torrerex.storyline.biz_mainpage.trending.pip

import androidx.annotation.Keep

@Keep
class EventPipUpdatePosition(
  val position: Long
)
