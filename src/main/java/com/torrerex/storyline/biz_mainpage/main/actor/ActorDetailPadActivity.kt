/*
 * This is the variant start() launches on square screens. It inherits all of its behavior
 * unchanged.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

class ActorDetailPadActivity : ActorDetailActivity()
