/*
 * Pad variant of the preview screen that adds nothing to ExpressionPreviewActivity.
 */
package com.torrerex.storyline.biz_mainpage.mine.expression

class ExpressionPreviewPadActivity: ExpressionPreviewActivity()
