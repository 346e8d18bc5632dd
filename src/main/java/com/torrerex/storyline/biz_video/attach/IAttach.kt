package com.torrerex.storyline.biz_video.attach

import android.view.View
import android.view.ViewGroup

/**
 * 将一个View展示到各种ViewGroup
 */
interface IAttach {
    /**
     * 将View展示到ViewGroup
     *
     * @param root        容器View对象
     * @param view        被容器View展示的View对象
     * @param videoWidth  Video宽度
     * @param videoHeight Video高度
     * @param size        布局的宽、高及gravity
     */
    fun attach(root: ViewGroup, view: View, videoWidth: Int, videoHeight: Int, size: IntArray)
}
