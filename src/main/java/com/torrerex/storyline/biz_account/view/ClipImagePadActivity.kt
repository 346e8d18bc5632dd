/*
 * Declares a subclass of ClipImageActivity that adds no members.
 */
package com.torrerex.storyline.biz_account.view

class ClipImagePadActivity : ClipImageActivity()
