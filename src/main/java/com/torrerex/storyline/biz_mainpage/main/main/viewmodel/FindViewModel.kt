/*
 * Creates the filter view model lazily on first access, calling its init with an empty string.
 */
package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import androidx.lifecycle.ViewModel

import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel

class FindViewModel : ViewModel() {

    /**
     * 筛选页面
     */
    val filterViewModel: FilterViewModel by lazy { FilterViewModel().apply { init("") } }
}
