/*
 * Abstract fragment base that keeps lifecycle and visibility flags on top of BaseFragment, so
 * subclasses can tell whether the page is paused, stopped, has a built view, or is waiting for its
 * first exposure report. onCreateView and onDestroyView bracket isViewInit. setUserVisibleHint
 * reads that flag: when the hint arrives before a view exists, it sets isPendingPageFirstExpose
 * and runs onPendingPageFirstExpose. reportPageStatisticsFirstOnlyAdd later checks the pending
 * flag together with hidden and hint state. onPause and onStop set isFragmentPause and mOnStop,
 * and onResume clears them.
 */
package com.torrerex.dependencies.core

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrerex.dependencies.interfaces.IActivityListener
import com.torrerex.dependencies.utils.LogUtils

abstract class CoreFragment : BaseFragment() {
    protected var isFragmentPause = false
    var isPendingPageFirstExpose = false//需要上报曝光
        protected set
    /**
     * True only between onCreateView and onDestroyView, so a visibility hint arriving earlier or
     * after teardown counts as a pending first exposure.
     */
    private var isViewInit = false
    protected var mOnStop = false
    /**
     * Changed only through enableStatistics; when false, onHiddenChanged returns right after
     * logging.
     */
    private var mStatisticsSwitch = true
    var mStatisticsSwitchV3 = true
    private var mFromPage: String? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val mContentView = super.onCreateView(inflater, container, savedInstanceState)
        isViewInit = true
        return mContentView
    }

    override fun onDestroyView() {
        isViewInit = false
        super.onDestroyView()
    }

    override fun onResume() {
        Log.d(TAG, "onResume: $title , isHidden() = $isHidden, getUserVisibleHint() = $userVisibleHint")
        super.onResume()
        // Cleared before the visibility check, so the pause flag follows the lifecycle whether or
        // not the page is on screen.
        isFragmentPause = false
        // A hidden fragment, or one whose hint is false, keeps mOnStop set, so a page resumed off
        // screen still reads as stopped.
        if (isHidden || !userVisibleHint) {
            return
        }
        if (mOnStop) {
            mOnStop = false
        }
    }

    override fun onPause() {
        super.onPause()
        isFragmentPause = true
        if (isHidden || !userVisibleHint) {
            return
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(TAG, "onHiddenChanged: $title,$hidden")
        if (!mStatisticsSwitch) {
            return
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Log.d(TAG, "setUserVisibleHint: $title,$isVisibleToUser, isResumed() = $isResumed")
        super.setUserVisibleHint(isVisibleToUser)
        //判断一下是否已经走过创建[onCreateView]方法
        if (!isViewInit) {
            // Nothing in this class resets the flag, so reportPageStatisticsFirstOnlyAdd keeps
            // passing its pending check after this.
            isPendingPageFirstExpose = true
            onPendingPageFirstExpose()
        }
        if (!isResumed) {
            return
        }
    }

    /**
     * Logs the call, then posts the first-page-expose action only when isSendActionFirstPageExpose
     * is true; its getter here returns false.
     */
    protected fun onPendingPageFirstExpose() {
        LogUtils.closedFunctionLog(TAG, "onPendingPageFirstExpose() called $this")
        if (isSendActionFirstPageExpose) {
            sendActionFirstPageExpose()
        }
    }

    protected val isSendActionFirstPageExpose: Boolean
        get() = false

    /**
     * Wraps ACTION_FEED_LIST_FIRST_PAGE_EXPOSE in createActionMsg and hands the result to
     * runUIMessage.
     */
    private fun sendActionFirstPageExpose() {
        runUIMessage(createActionMsg(ACTION_FEED_LIST_FIRST_PAGE_EXPOSE))
    }

    override fun onStop() {
        super.onStop()
        mOnStop = true
        LogUtils.closedFunctionLog(this, "getUserVisibleHint = $userVisibleHint,isHidden = $isHidden")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    protected fun enableStatistics(enable: Boolean) {
        mStatisticsSwitch = enable
    }

    protected val fromSource: String
        get() {
            return ""
        }
    protected val parentActivityListener: IActivityListener?
        get() {
            // Returns the host context when it implements IActivityListener; a detached fragment
            // has a null context and gets null.
            val hostContext: Context? = context
            return if (hostContext is IActivityListener) {
                hostContext
            } else null
        }

    fun reportPageStatisticsFirstOnlyAdd() {
        if (isHidden || !userVisibleHint) {
            return
        }

        // Proceeds only when an early visibility hint left a first exposure pending and the page
        // is shown with a true hint.
        if (!isPendingPageFirstExpose) {
            LogUtils.d(TAG, " reportPageStatisticsFirstOnlyAdd: 已经被show处理了 " + this)
            return
        }
        LogUtils.closedFunctionLog(TAG, " reportPageStatisticsFirst: $this")

    }

    companion object {
        private const val TAG = "CoreFragment"
        protected const val ACTION_FEED_LIST_FIRST_PAGE_EXPOSE = "ACTION_FEED_LIST_FIRST_PAGE_EXPOSE"
    }
}
