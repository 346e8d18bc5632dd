/*
 * Reuses the review submission screen unchanged as a separate activity class.
 */
package com.torrerex.storyline.biz_mainpage.trending

class DramaReviewSubmissionPadActivity : DramaReviewSubmissionActivity()
