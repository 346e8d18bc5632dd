/*
 * Pad variant launched on square screens, adding nothing to its parent.
 */
package com.torrerex.storyline.biz_mainpage.download.activity

class DownloadPreviewPadActivity :DownloadPreviewActivity(){

}
