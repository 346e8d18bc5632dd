/*
 * Holds one process-wide mutable flag that any code can read or set.
 */
package com.torrerex.storyline.biz_mainpage.trending.test

object SeekBarStatus {
    var dragging = false
}
