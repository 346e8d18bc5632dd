/*
 * Serves as a base for fragments that inflate a layout (or take one supplied by ThemeUtils),
 * optionally wrap it in a MarginRelativeLayout whose child is padded from height arguments, and
 * route UI work through a WeakHandler. onCreate reads the layout id and registers a weak listener
 * with DataUtils; onCreateView builds the view through setContentView and adjustTabOrIndicator;
 * init, run from onViewCreated or on becoming visible, posts ACTION_UPDATE_TOP_BOTTOM_MARGIN. The
 * handler sends that action to onTopIndicatorMarginUpdated and every other message to onUIRefresh.
 * onDestroyView clears the wrapper, so a margin update that arrives later only logs a warning.
 */
package com.torrerex.dependencies.core

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.torrerex.dependencies.RxFragment
import com.torrerex.dependencies.audio.AudioHelper
import com.torrerex.dependencies.interfaces.CloseListener
import com.torrerex.dependencies.interfaces.IActivityListener
import com.torrerex.dependencies.interfaces.IDestoryListener
import com.torrerex.dependencies.interfaces.IInitListener
import com.torrerex.dependencies.interfaces.MainTabTopContentMarginAdjustI
import com.torrerex.dependencies.miui.BuildV9
import com.torrerex.dependencies.page.DataUtils
import com.torrerex.dependencies.task.AsyncTaskUtils
import com.torrerex.dependencies.task.WeakHandler
import com.torrerex.dependencies.utils.AppUtils
import com.torrerex.dependencies.utils.ThemeUtils
import java.lang.ref.WeakReference

abstract class BaseFragment : RxFragment(), IInitListener, IActivityListener, IDestoryListener, MainTabTopContentMarginAdjustI {

    companion object {
        private const val TAG = "BaseFragment"
        const val KEY_IS_LOAD_BG_IN_RECYCLERVIEW = "KEY_IS_LOAD_BG_IN_RECYCLERVIEW"
        const val KEY_INDICATOR_H_INIT = "KEY_INDICATOR_H_INIT"
        const val KEY_BOTTOM_TAB_H_INIT = "KEY_BOTTOM_TAB_H_INIT"
        const val ACTION_UPDATE_TOP_BOTTOM_MARGIN = "ACTION_UPDATE_TOP_BOTTOM_MARGIN"
        const val ACTION_FEED_CHANNEL_CHILDREN_UPDATE_MARGIN = "ACTION_FEED_CHANNEL_CHILDREN_UPDATE_MARGIN"

        fun createActionMsg(handler: Handler, action: String?, obj: Any?): ActionMsg {
            val actionMsg = createActionMsg(handler, action)
            actionMsg.`object` = obj
            return actionMsg
        }

        /**
         * Links the Message and the ActionMsg both ways. ActionMsg does not override hashCode, so
         * `what` is identity-based. Reposting the same ActionMsg through runUIMessage cancels its
         * earlier pending copy, while a new ActionMsg for the same action is queued alongside it.
         */
        fun createActionMsg(handler: Handler, action: String?): ActionMsg {
            val msg = handler.obtainMessage()
            val actionMsg = ActionMsg(action, msg)
            msg.obj = actionMsg
            msg.what = actionMsg.hashCode()
            return actionMsg
        }
    }

    var isHomeFragmentLoaded: Boolean = false
    var vContentView: View? = null
    protected var mContext: Context? = null
    /**
     * Filled from setLayoutResId in onCreate; setContentView always inflates from this value.
     */
    private var mContentResID = 0
    protected var mIsInLandScapeState = false
    /**
     * Set by runAction; a rotation re-applies margins only while this is true.
     */
    private var mIsVideoFlowVisibility = false
    /**
     * Starts as UNDEFINED, so the first onConfigurationChanged always takes the
     * orientation-changed path.
     */
    protected var mLastScreenOrientation = Configuration.ORIENTATION_UNDEFINED
    var mChannelId: String? = null
    private var mAppType: String? = null
    /**
     * Stays true unless setContentView has to inflate the layout itself; findViewById uses it to
     * decide whether ids are mapped through ThemeUtils.
     */
    private var isTheme = true
    var title: String? = null
    var marginRelativeLayout: MarginRelativeLayout? = null
    /**
     * The same reference object is kept so onDestroy can remove exactly what onCreate registered.
     */
    private var iActivityListenerRef: WeakReference<IActivityListener>? = null

    //onViewCreated 之后，初始化完成
    var isInited = false

    protected abstract fun setLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = activity
        iActivityListenerRef = WeakReference(this)
        DataUtils.getPublicInstance().addUI(iActivityListenerRef)
        mContentResID = setLayoutResId()
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.d(TAG, " onDestroy: $this, AppType = $mAppType")
        DataUtils.getPublicInstance().removeUI(iActivityListenerRef)

        mContext = null
        // Drops pending margin and UI messages so no handler callback runs after destroy.
        mHandler!!.removeCallbacksAndMessages(null)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Lazy path: init runs when the page becomes visible while resumed and not yet
        // initialised. Pending messages are cleared first so init's margin message is the only one
        // left.
        if (isVisibleToUser && isResumed && !isInited) {
            mHandler!!.removeCallbacksAndMessages(null)
            init()
        }
    }

    private var isDestroyView = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Resets the flag so isDestroy reports false for the new view.
        isDestroyView = false

        return setContentView(mContentResID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no content view exists, init is skipped because findViewById would have nothing to
        // search.
        if (vContentView == null) {
            return
        }

        val parentFragment = this.parentFragment
        if (parentFragment != null) {
            val parentClassName = parentFragment.javaClass.simpleName
            if (TextUtils.equals(parentClassName, "NewVideoFeedChannelFragment")) {
                val p = parentFragment as BaseFragment
                init()
                return
            }
        }

        init()
    }

    private fun init() {
        // Set first so setUserVisibleHint will not run init a second time; views are found before
        // the margin message is posted, and that message runs later on the handler.
        isInited = true
        initFindViews()
        sendTopMargin()
        initViewsValue()
        initViewsEvent()
    }

    private fun getPageTitle(): String {
        return "精选"
    }
    fun setCloseListener(closeListener: CloseListener?) {

    }


    override fun initViewsValue() {
    }


    override fun initViewsEvent() {
    }

    fun onPageSelected() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the wrapper cleared, a queued margin update returns early. Clearing vContentView
        // makes the next onCreateView inflate again instead of reusing the old view.
        marginRelativeLayout = null
        vContentView = null
        isDestroyView = true
    }

    protected open fun updatePageOrientation(newConfig: Configuration?, lastOrientation: Int) {

    }

    private fun setContentView(layoutResID: Int): View? {

        // 通过主题获取布局文件实现换肤
        val themeLayout = ThemeUtils.getInstance().getLayout(mContentResID)
        // A theme layout always replaces the current view. Without one, an existing view is
        // returned as is and is not wrapped again, which is the path onThemeChanged takes.
        if (null != themeLayout) {
            vContentView = themeLayout
        } else if (null != vContentView) {
            return vContentView
        }
        if (null == vContentView) {
            isTheme = false
            // Inflated without a parent, so the wrapper or the fragment container attaches it
            // later.
            vContentView = LayoutInflater.from(context).inflate(mContentResID, null)
        }

        // Returns the wrapper when height arguments exist, otherwise the bare content view.
        val parent = adjustTabOrIndicator()
        return if (parent != null) {
            parent
        } else
            vContentView

    }

    override fun isDestroy(): Boolean {
        return isDestroyView
    }

    var mHandler: WeakHandler? = WeakHandler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            val action: String?
            if (msg.obj is ActionMsg) {
                val actionMsg = msg.obj as ActionMsg
                action = actionMsg.action
                // Returns true, so every message counts as handled here and is never passed
                // further.
                if (ACTION_UPDATE_TOP_BOTTOM_MARGIN.equals(action)) {
                    onTopIndicatorMarginUpdated()
                } else {
                    onUIRefresh(action, msg.what, actionMsg.`object`)
                }
            } else {
                action = null
                onUIRefresh(action, msg.what, msg.obj)
            }
            return true
        }
    })

    fun runUIMessage(actionMsg: ActionMsg) {
        runUIMessage(actionMsg.msg, 0)
    }

    protected fun runUIMessage(actionMsg: ActionMsg, delay: Long) {
        runUIMessage(actionMsg.msg, delay)
    }

    protected fun runUIMessage(msg: Message?, delay: Long = 0) {
        if (msg != null && mHandler != null) {
            // Any pending message with the same `what` is removed first, so rapid repeats collapse
            // into the latest one; delay is in milliseconds.
            mHandler!!.removeMessages(msg.what)
            mHandler!!.sendMessageDelayed(msg, delay)
        }
    }

    protected fun runUIMessage(what: Int, obj: Any?, delay: Long = 0) {
        // Built with new Message rather than obtained from the handler; the obj goes straight to
        // onUIRefresh with a null action.
        val msg = Message()
        msg.what = what
        msg.obj = obj
        runUIMessage(msg, delay)
    }

    protected fun runUIMessage(what: Int, delay: Long = 0) {
        if (mHandler != null) {
            mHandler!!.removeMessages(what)
            mHandler!!.sendEmptyMessageDelayed(what, delay)
        }
    }

    protected fun removeUIMessages(what: Int) {
        if (mHandler != null) {
            mHandler!!.removeMessages(what)
        }
    }

    protected fun runUIMessage(action: String?) {
        runUIMessage(createActionMsg(mHandler!!.handler, action))
    }

    /**
     * Same as the companion version, but uses this fragment's own handler.
     */
    fun createActionMsg(action: String?, obj: Any?): ActionMsg {
        val actionMsg = createActionMsg(action)
        actionMsg.`object` = obj
        return actionMsg
    }

    fun createActionMsg(action: String?): ActionMsg {
        val msg = mHandler!!.handler.obtainMessage()
        val actionMsg = ActionMsg(action, msg)
        msg.obj = actionMsg
        msg.what = actionMsg.hashCode()
        return actionMsg
    }

    override fun onUIRefresh(action: String?, what: Int, obj: Any?) {
    }


    override fun runAction(action: String?, id: Int, obj: Any?) {
        if ("STATE_CURRENT_FRAGMENT_VISIBILITY" == action) {
            // An id of 0 marks the video flow as visible; any other id marks it hidden.
            mIsVideoFlowVisibility = if (id == 0) true else false
        } else if ("UPDATE_BOTTOM_TAB_MARGIN" == action) {
            // Applied at once on the calling thread instead of through the handler.
            onTopIndicatorMarginUpdated()
        }

    }

    private fun sendTopMargin() {
        runUIMessage(createActionMsg(mHandler!!.handler, ACTION_UPDATE_TOP_BOTTOM_MARGIN))
    }

    /**
     * Worked example: bottom argument 150, indicator argument 60 and no parent height give bottom
     * padding equal to AppUtils.getMainTabDefaultH (0 in landscape) and top padding 60. The bottom
     * argument only decides whether the bottom padding is set; its value is never used as the
     * padding.
     */
    fun onTopIndicatorMarginUpdated() {
        if (marginRelativeLayout == null) {
            Log.w(TAG, " onTopIndicatorMarginUpdated: ACTION_UPDATE_TOP_BOTTOM_MARGIN null " + this)
            return
        }
        val pair = parseBottomTop(arguments)
        val bottomTabH:Int = pair.first!!
        val statusBarH:Int = pair.second!!
        AudioHelper.getInstance().recordBottomTabH(bottomTabH)
        val mChild = marginRelativeLayout!!.mChild
        Log.i(TAG, "onTopIndicatorMarginUpdated() called with: action  pair=" + pair.first + "," + pair.second + " " + this)

        if (bottomTabH > -1) {
            mChild.setPadding(mChild.paddingLeft, mChild.paddingTop, mChild.paddingRight, if (mIsInLandScapeState) 0 else AppUtils.getMainTabDefaultH(context))
        }
        if (statusBarH > -1) {
            mChild.setPadding(mChild.paddingLeft, statusBarH, mChild.paddingRight, mChild.paddingBottom)
        }
    }

    /**
     * 底部tab高度  ,适应外层tab的状态栏高度
     *
     * @param params
     * KEY_BOTTOM_TAB_H_INIT :底部tab高度
     * KEY_INDICATOR_H_INIT : 顶部返回导航栏高度
     */
    protected fun parseBottomTop(params: Bundle?): Pair<Int,Int> {
        var bottomTabH = -1
        var statusBarH = -1
        if (null != params) {
            statusBarH = params.getInt(KEY_INDICATOR_H_INIT, -1)
            if (statusBarH > -1) {
                val parentIndicatorH = this.parentIndicatorH
                if (parentIndicatorH > -1) {
                    statusBarH = parentIndicatorH
                    Log.d(TAG, " adjustTabOrIndicator: parentIndicatorH " + this)
                }
            }

            bottomTabH = params.getInt(KEY_BOTTOM_TAB_H_INIT, -1)
            // Records the bottom height even when it is -1; callers record it again.
            AudioHelper.getInstance().recordBottomTabH(bottomTabH)
        }
        return Pair(bottomTabH, statusBarH)
    }


    fun findViewById(id: Int): View? {
        var id = id
        if (isTheme) {
            // With a theme active, the id is mapped through ThemeUtils before the lookup. Requires
            // vContentView to be non-null.
            id = ThemeUtils.getInstance().getId(id)
            return vContentView!!.findViewById(id)
        } else {
            return vContentView!!.findViewById(id)
        }
    }




    override fun onThemeChanged() {
        // The returned view is not attached here; only vContentView and the wrapper are updated.
        setContentView(mContentResID)
    }

    /**
     * Requires vContentView to be set. When both heights are absent, no wrapper is made; otherwise
     * a new wrapper is created on each call and the content fills its child.
     */
    override fun adjustTabOrIndicator(): RelativeLayout? {
        val context = vContentView!!.context
        val pair = parseBottomTop(arguments)
        val bottomTabH = pair.first!!
        val statusBarH = pair.second!!
        AudioHelper.getInstance().recordBottomTabH(bottomTabH)
        if (statusBarH <= -1 && bottomTabH <= -1) {
            return null
        }
        Log.d(TAG, " adjustTabOrIndicator: KEY_INDICATOR_H=$statusBarH KEY_BOTTOM_TAB_H=$bottomTabH $this")
        marginRelativeLayout = MarginRelativeLayout(context, null)
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        marginRelativeLayout!!.mChild.addView(vContentView, params)
        return marginRelativeLayout
    }

    override fun getParentIndicatorH(): Int {
        val parentFragment = this.parentFragment
        if (parentFragment is MainTabTopContentMarginAdjustI) {
            val parentIndicatorH = (parentFragment as MainTabTopContentMarginAdjustI).getParentIndicatorH()
            // Only a positive parent height counts; 0 or a negative value is reported as -1.
            if (parentIndicatorH > 0) {
                return parentIndicatorH
            }
        }
        return -1
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mLastScreenOrientation != newConfig.orientation) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mIsInLandScapeState = true
            } else {
                mIsInLandScapeState = false
            }
            if (mIsVideoFlowVisibility) {
                onTopIndicatorMarginUpdated()
            }
            updatePageOrientation(newConfig, mLastScreenOrientation)
        }
        // On fold devices, a configuration change with the same orientation still posts
        // updatePageOrientation to the UI handler, to run after this call returns.
        if (mLastScreenOrientation == newConfig.orientation && BuildV9.IS_FOLD) {
            AsyncTaskUtils.runOnUIHandler { updatePageOrientation(newConfig, mLastScreenOrientation) }
        }
        // Updated last, so the hooks above still receive the previous orientation.
        mLastScreenOrientation = newConfig.orientation
    }

    /**
     * Pairs an action name with the Message it travels in; `object` carries the payload that is
     * passed to onUIRefresh.
     */
    class ActionMsg(var action: String?, var msg: Message?) {

        var `object`: Any? = null

    }
}
