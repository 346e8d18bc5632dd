/*
 * Same screen as NewDramaActivity, opened by start on square screens.
 */
package com.torrerex.storyline.biz_mainpage.main.newdrama

class NewDramaPadActivity : NewDramaActivity()
