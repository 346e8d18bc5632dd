/*
 * Pairs a short video with a mutable selection flag that starts unselected.
 */
package app.home.item

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

class ExposedVideoItem(
    val item : ShortVideoVO,
    var selected : Boolean = false
){

}
