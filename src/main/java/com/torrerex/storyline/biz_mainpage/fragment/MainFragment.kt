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

import com.torrerex.storyline.biz_mainpage.databinding.FragmentMainBinding
import com.torrerex.storyline.biz_mainpage.main.main.ui.MainScreen
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FeatureViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FindViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.NewEpsViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.SortViewModel

/**
 * Hosts the main Compose screen inside the ComposeView from the fragment layout.
 */
class MainFragment : Fragment() {
    /**
     * These view models are built directly rather than through a ViewModelProvider. They live as
     * long as this fragment object, so a recreated fragment starts with fresh instances and empty
     * state. lazy builds each one on first access, which is inside setContent; the main view model
     * starts its search-hint rotation then, once per instance.
     */
    private val mainViewModel: MainViewModel by lazy { MainViewModel().apply { init() } }
    private val featureViewModel: FeatureViewModel by lazy { FeatureViewModel() }
    private val newEpsViewModel: NewEpsViewModel by lazy { NewEpsViewModel() }
    private val findViewModel: FindViewModel by lazy { FindViewModel() }
    private val sortViewModel: SortViewModel by lazy { SortViewModel() }

    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentMainBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置 Compose 内容到 binding 中的 ComposeView
        binding.rootCompose.setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color.White // 设置背景色
            ) {
                MainScreen(mainViewModel,featureViewModel,newEpsViewModel,findViewModel,sortViewModel) // 调用 Compose 函数
            }
        }
    }
}
