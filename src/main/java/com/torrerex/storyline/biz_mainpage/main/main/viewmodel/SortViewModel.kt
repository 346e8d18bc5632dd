/*
 * Holds one instance each of the hot, soaring and hot-new list view models. They are created with
 * this view model and live as long as it does, alongside a mutable currentPage that starts at 0.
 */
package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import androidx.lifecycle.ViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.HotNewViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.HotViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.SoaringViewModel

  class SortViewModel : ViewModel() {
    val hotVideModel: HotViewModel= HotViewModel()
    val soaringVideModel: SoaringViewModel =SoaringViewModel()
    val hotNewVideModel: HotNewViewModel =HotNewViewModel()
    var currentPage = 0

}
