/*
 * Square-screen target chosen by BrandActivity's launcher; it inherits all of its behaviour.
 */
package com.torrerex.storyline.biz_mainpage.main.brand

class BrandPadActivity : BrandActivity() {

}
