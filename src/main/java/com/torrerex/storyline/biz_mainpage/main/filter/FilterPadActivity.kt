/*
 * This is the square-screen target of FilterActivity.start, and all of its behavior is inherited.
 */
package com.torrerex.storyline.biz_mainpage.main.filter

class FilterPadActivity : FilterActivity()
