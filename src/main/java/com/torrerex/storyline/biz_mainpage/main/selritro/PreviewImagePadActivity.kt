/*
 * This is the pad variant of PreviewImageActivity, and all of its behavior is inherited.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

class PreviewImagePadActivity : PreviewImageActivity()
