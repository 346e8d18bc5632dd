/*
 * Uses FollowActorsActivity's behaviour unchanged; start launches it on square screens.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

class FollowActorsPadActivity: FollowActorsActivity() {
}
