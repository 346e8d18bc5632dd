/*
 * The same promote screen as PromoteActivity, launched instead on square screens.
 */
package com.torrerex.storyline.biz_account.presentation.screen

class PromotePadActivity : PromoteActivity()
