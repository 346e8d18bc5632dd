/*
 * Builds the settings list screen and wires each row to an action: notification settings, cache
 * clearing, a web page, a version toast, logout and the privacy page. onCreateView inflates the
 * layout, caches the rows in fields and attaches click handlers. The logout button is shown only
 * while AccountManager reports a logged-in user. It is set once at creation and again through a
 * login-state listener, which is registered in onCreateView and removed in onDestroyView.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ToastUtils
import com.torrerex.dependencies.utils.AppUtils
import com.torrerex.dependencies.utils.CacheUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.R
import com.torrerex.storyline.biz_mainpage.mine.setting.SettingActivity

import kotlinx.coroutines.launch

class SettingListFragment : Fragment() {

    /**
     * Nullable because it is only assigned in onCreateView; the login listener reaches it through
     * this field.
     */
    internal var logoutBtn: TextView? = null
    private var clearCache: LinearLayout? = null
    private var infoCollection: LinearLayout? = null
    private var versionInfo: LinearLayout? = null
    private var messagePush: LinearLayout? = null


    /**
     * Each login-state change re-reads AccountManager.isLogin() inside a coroutine on the
     * fragment's lifecycleScope and toggles the logout button between VISIBLE and GONE.
     */
    private val mOnLoginStateChanged = object : AccountManager.OnLoginStateChanged {
        override fun onChanged() {
            lifecycleScope.launch {
                if (AccountManager.isLogin()) {
                    logoutBtn?.visibility = View.VISIBLE
                } else {
                    logoutBtn?.visibility = View.GONE
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate le fragment
        val view = inflater.inflate(R.layout.fragment_setting_list, container, false)
        logoutBtn = view.findViewById(R.id.btn_logout)
        clearCache = view.findViewById(R.id.clear_cache)
        infoCollection = view.findViewById(R.id.info_collection)
        versionInfo = view.findViewById(R.id.version_info)
        messagePush = view.findViewById(R.id.message_push)

        messagePush?.setOnClickListener {
            // 打开通知设置界面
            Log.d("SettingListFragment", "messagePush clicked")
            AppUtils.openNotificationSettings(requireContext())
        }

        val versionNumber = view.findViewById<TextView>(R.id.version_number)

        // 获取缓存大小并设置到 TextView 中
        val cacheSize = CacheUtils.getCacheSize(context)
        // cache_size is looked up inside the clear-cache row, so if that row is absent the label
        // is never set.
        val cacheSizeTextView = clearCache?.findViewById<TextView>(R.id.cache_size)
        cacheSizeTextView?.text = cacheSize


        clearCache?.setOnClickListener {
            // The size is read again after clearing, so the label shows the post-clear value
            // rather than the one read at creation.
            lifecycleScope.launch {
                CacheUtils.clearCache(context)
                cacheSizeTextView?.text = CacheUtils.getCacheSize(context)
                Toast.makeText(
                    context, "清除缓存成功~", Toast.LENGTH_SHORT
                ).show()
            }
        }

        infoCollection?.setOnClickListener {
            // 打开网页界面
            Log.d("SettingListFragment", "infoCollection clicked")
            val webViewFragment = WebViewFragment.newInstance("https://www.baidu.com")
            requireActivity().supportFragmentManager.beginTransaction().apply {
                // Replaces the shared fragment_container and adds to the back stack, so Back
                // returns to this list.
                replace(R.id.fragment_container, webViewFragment)
                addToBackStack(null)
                commit()
            }

        }

        versionInfo?.setOnClickListener {
            ToastUtils.showShort("版本信息")
            Log.d("SettingListFragment", "versionInfo clicked")
            // 在此处添加版本信息的点击事件逻辑
        }
        // Registration here is paired with unregistration in onDestroyView, so each created view
        // registers the listener once.
        AccountManager.registerLoginStateChanged(mOnLoginStateChanged)
        // Sets the starting visibility directly, since the listener only runs on a later change.
        lifecycleScope.launch {
            if (AccountManager.isLogin()) {
                logoutBtn?.visibility = View.VISIBLE
            } else {
                logoutBtn?.visibility = View.GONE
            }
        }
        logoutBtn?.setOnClickListener {
            lifecycleScope.launch {
                // This handler does not change the button's visibility itself; only
                // mOnLoginStateChanged and the check at creation do.
                AccountManager.logout()
                Toast.makeText(
                    context, "已退出登录~", Toast.LENGTH_SHORT
                ).show()
            }
        }

        val privacySettingItem =
            view.findViewById<View>(R.id.privacy_setting)
        privacySettingItem.setOnClickListener {
            // 打开隐私设置界面
            val activity = activity as? SettingActivity
            activity?.let {
                val newFragment = PrivacySettingFragment()
                it.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, newFragment)
                    .addToBackStack(null).commit()

                val toolbar = it.findViewById<Toolbar>(R.id.toolbar)
                // The title is set right after commit(), which schedules the fragment swap rather
                // than running it at once.
                toolbar.title = "隐私设置"
            }
        }

        return view
    }



    override fun onDestroyView() {
        super.onDestroyView()
        AccountManager.unRegisterLoginStateChanged(mOnLoginStateChanged)
    }






}
