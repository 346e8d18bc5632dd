/*
 * Hosts the "mine" page: the inflated layout supplies a ComposeView, and once the view exists it
 * renders MineScreen on a full-size white surface.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.fragment.app.Fragment

import com.torrerex.storyline.biz_mainpage.databinding.FragmentMineBinding
import com.torrerex.storyline.biz_mainpage.mine.mine.MineScreen
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel

class MineFragment : Fragment() {

    /**
     * Assigned in onCreateView and read in onViewCreated; as a lateinit property it throws if read
     * before inflation has assigned it.
     */
    private lateinit var binding: FragmentMineBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMineBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both view models come from plain constructors on every view creation, so any state they
        // hold is dropped whenever the view is rebuilt, for example after returning from the back
        // stack.
        val collectViewModel = CollectViewModel()
        val historyViewModel = HistoryViewModel()
        // 设置 Compose 内容到 binding 中的 ComposeView
        binding.rootCompose.setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color.White // 设置背景色
            ) {
                // The content lambda captures these two locals, so every recomposition reuses the
                // same instances.
                MineScreen(collectViewModel,historyViewModel) // 调用 Compose 函数
            }
        }
    }
}
