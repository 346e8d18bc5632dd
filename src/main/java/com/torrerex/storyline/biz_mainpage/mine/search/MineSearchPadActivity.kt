/*
 * Same search screen, which createIntent opens on square screens.
 */
package com.torrerex.storyline.biz_mainpage.mine.search

class MineSearchPadActivity : MineSearchActivity()
