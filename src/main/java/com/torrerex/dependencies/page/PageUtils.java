/*
 * Holds process-wide page-navigation state in one lazily created instance: the launch ref read
 * from each intent, the current and previous page names, an app type, and a few flags set by
 * callers. Activity lifecycle hooks (onCreatePage, onStartPage, onResumePage, onNewIntent,
 * background, foreground) feed intents and events in. onResumePage parses the ref, then copies it
 * into the online start ref and, if it passes isInvalidRef2, into the secondary ref. App type,
 * task counts, picture-in-picture and multi-window state are all delegated to one AppType object.
 * Static helpers classify activity class names and ref strings.
 */
package com.torrerex.dependencies.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torrerex.dependencies.utils.LogUtils;
import com.torrerex.dependencies.utils.TxtUtils;

import java.util.HashMap;
import java.util.Map;

public class PageUtils {

    private static final String TAG = "PageUtils";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile PageUtils mInstance;

    public static interface IUITabControlHandler {
        void onVerticalScrollPositionChanged(int state);

        View getPlayLetTabView();
    }

    @SuppressWarnings("WeakerAccess")
    public interface ISelfHandlerAppOpen {

        boolean dispatchHandleAppOpen();
    }

    public interface ITransitPage {
        /**
         * 提供给中转activity，实时获取启动来源
         */
        String reflectGetSenderPackageName();

        /**
         * 提供给中转activity，实际位于哪一个包中，或者属于主包
         */
        String reRealPackage();
    }

    public interface IPageSource {

        boolean isLocal();
    }

    /*页面跳转和调整 页面打点，页面来源*/
    public interface IPage extends IPageViewTrack {

        /**
         * page name
         */
        String getPageName();

        String getAlias();

        String getCallingAppRef();

    }

    /**
     * Only changed through setMainTabShown; nothing in this class reads it except its getter.
     */
    private boolean mainTabShown = false;

    public String getBizChannel() {
        return getAppType();
    }

    /**
     * Returns the key unchanged when the app type is empty or "mi_video"; otherwise appends an
     * underscore and the type, so key "history" with type "abc" becomes "history_abc".
     */
    public static String interceptKey(String key) {
        final String type = PageUtils.getInstance().getAppType();
        if (type.isEmpty()) {
            return key;
        }
        if ("mi_video".equals(type)) {
            // 主包下
            return key;
        }
        return key + "_" + type;
    }

    private String currentChannelId;

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads from both creating one.
     */
    public static PageUtils getInstance() {
        if (mInstance == null) {
            synchronized (PageUtils.class) {
                if (mInstance == null) {
                    mInstance = new PageUtils();
                }
            }
        }
        return mInstance;
    }

    //我们定义的来源链路
    public static final String REF = "ref";
    public static final String PAGE = "page";

    /**
     * 是不是处于大的APP里面
     */
    private boolean mIsLocal;
    /**
     * Starts with a default value but is overwritten by every parseAppRef call with a non-null
     * intent, even with null when the intent carries no ref.
     */
    private String mAppRef = "com.miui.video";
    /**
     * Keeps the last ref that passed isInvalidRef2, so a resume with an empty or "null" ref does
     * not erase it.
     */
    private String mAppRef2;
    private String mAppPage;
    private String mLastAppPage;
    private String mAppOnlineStartRef;
    /**
     * Free-form key/value store filled by setPageMap and read by getPageMap.
     */
    private Map<String, String> mMap = new HashMap<>();

    public static final String IS_LOCAL = "is_local";


    /**
     * Defaults to an empty string, so getCustomShortcutOrigin returns "" rather than null until a
     * value is set.
     */
    private String mCustomShortcutOrigin = "";

    public void updateRef(String ref) {
        LogUtils.closedFunctionLog("H5InternalLinker","updateRef :"+ref);
        mAppRef = ref;
    }

    public static boolean isMain(String type) {
        return "mi_video".equals(type);

    }

    public static boolean isMain() {
        return "mi_video".equals(getInstance().getAppType());

    }

    /**
     * True only when the current ref is non-empty and starts with "adfeed"; for example
     * "adfeed_banner" matches and "feed" does not.
     */
    public static boolean isRefAdFeed() {
        String currentAppRef = getInstance().getCurrentAppRef();
        return !TextUtils.isEmpty(currentAppRef) && currentAppRef.startsWith("adfeed");
    }

    /**
     * Returns true for every value except the three listed, including null and "".
     */
    public static boolean isMainHistory(String history) {
        return !"iqiyi".equals(history) && !"mgo".equals(history)
                && !"migu".equals(history);
    }

    /**
     * Picks the separator from whether the URL already has a query: "a" becomes "a?app_type=x",
     * and "a?b=1" becomes "a?b=1&app_type=x".
     */
    private static String appendAppTypeParam(String url, String appType) {
        if (url.contains("?")) {
            url += "&app_type=" + appType;
        } else {
            url += "?app_type=" + appType;
        }
        return url;
    }

    /**
     * Runs the ref parsing of onResumePage first, then lets AppType parse the same intent as a
     * CREATE update; a null intent changes nothing.
     */
    public void onCreatePage(Intent intent) {
        if (intent != null) {
            onResumePage(intent);
            //实际也是create
            mAppType.parseParams(intent, TypeUpdate.CREATE, null);
        }
    }

    public void onStartPage(Intent intent) {
        LogUtils.d("appType", "onStartPage");
        // Unlike onCreatePage, the intent is passed on without a null check.
        mAppType.parseParams(intent, TypeUpdate.START, null);
    }

    /**
     * Reads the ref from the intent extras first and falls back to the data URI's query parameter
     * only when the extra is absent. If the lookup throws, the error is logged and mAppRef keeps
     * the null from the extras lookup.
     */
    private void parseAppRef(Intent intent) {
        if (intent == null) return;
        mAppRef = intent.getStringExtra(REF);
        if (mAppRef == null && intent.getData() != null) {
            try {
                mAppRef = intent.getData().getQueryParameter(REF);
            } catch (UnsupportedOperationException e) {
                LogUtils.e(getClass().getSimpleName(), "intent.gatData()不合法= " + intent.getData());
            } catch (Exception e) {
                LogUtils.catchException(this, e);
            }
        }
    }

    /**
     * 区分大宝贝和主包
     */
    public int getLocalParam(Intent intent) {
        int isLocal = 0;
        if (intent != null) {
            isLocal = intent.getIntExtra(IS_LOCAL, 0);
            if (intent.getData() != null) {
                try {
                    isLocal = Integer.parseInt(
                            (intent.getData().getQueryParameter(IS_LOCAL) == null) ? "0"
                                    : intent.getData().getQueryParameter(IS_LOCAL)
                    );
                } catch (UnsupportedOperationException e) {
                    LogUtils.e(getClass().getSimpleName(), "intent.gatData()不合法= " + intent.getData());
                } catch (Exception e) {
                    LogUtils.catchException(this, e);
                }
            }
        }
        return isLocal;
    }

    public void setIsLocal(boolean islocal) {
        this.mIsLocal = islocal;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    /**
     * The order matters: the ref must be parsed before it is copied into the online start ref and
     * the secondary ref.
     */
    public void onResumePage(Intent intent) {
        parseAppRef(intent);
        setAppOnlineStartRef(mAppRef);
        if (!isInvalidRef2(mAppRef)) {
            mAppRef2 = mAppRef;
        }
        LogUtils.d(TAG, " onResumePage: mAppRef=" + mAppRef);
    }

    public String getCurrentAppRef() {
        LogUtils.d("H5InternalLinker","getCurrentAppRef "+mAppRef);
        return mAppRef;
    }

    public String getCurrentAppPage() {
        return mAppPage;
    }

    public String getLastAppPage() {
        return mLastAppPage;
    }

    public String getCurrentAppRef2() {
        return mAppRef2;
    }

    /**
     * 根据intent获取ref参数
     */
    public String getAppRef(Intent intent) {
        // A null intent gives "", but an intent without the extra gives null from getStringExtra.
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra(REF);
    }

    /**
     * A fragment that is null or not attached to an activity yields "".
     */
    public String getAppRef(Fragment from) {
        if (from != null && from.getActivity() != null) {
            return getAppRef(from.getActivity().getIntent());

        }
        return "";
    }

    /**
     * Any Context that is not an Activity, such as an application context, yields "".
     */
    public String getAppRef(Context context) {
        if (context instanceof Activity) {

            return getAppRef(((Activity) context).getIntent());
        }
        return "";
    }

    public void setAppRef(Intent intent, String ref) {
        if (intent == null) {
            return;
        }
        intent.putExtra(REF, ref);
    }


    /**
     * 根据intent获取page参数
     */
    public String getAppPage(Intent intent) {
        // Same null-intent and missing-extra behaviour as getAppRef(Intent).
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra(PAGE);
    }

    public String getAppPage(Fragment from) {
        if (from != null && from.getActivity() != null) {
            return getAppPage(from.getActivity().getIntent());

        }
        return "";
    }

    public String getAppPage(Context context) {
        if (context instanceof Activity) {

            return getAppPage(((Activity) context).getIntent());
        }
        return "";
    }

    public void setAppPage(Intent intent, String page) {
        // The stored page moves into the previous slot before the new one is saved, and this
        // happens even when the intent is null.
        mLastAppPage = mAppPage;
        mAppPage = page;
        if (intent == null) {
            return;
        }
        intent.putExtra(PAGE, mAppPage);
    }

    public void setPageMap(String key, String value) {
        // Nothing is stored when TxtUtils.isEmptyOR reports the key or the value as empty; a
        // repeated key replaces the earlier value.
        if (TxtUtils.isEmptyOR(key, value)) {
            return;
        }
        mMap.put(key, value);
    }

    public String getPageMap(String key) {
        return mMap.get(key);
    }

    public String getAppOnlineStartRef() {
        return this.mAppOnlineStartRef;
    }

    public void setAppOnlineStartRef(String mAppOnlineStartRef) {
        this.mAppOnlineStartRef = mAppOnlineStartRef;

    }

    public boolean isMainTabShown() {
        return mainTabShown;
    }

    public void setMainTabShown(boolean mainTabShown) {
        this.mainTabShown = mainTabShown;
    }

    public String getCurrentChannelId() {
        return currentChannelId;
    }

    public void setCurrentChannelId(String currentChannelId) {
        this.currentChannelId = currentChannelId;
    }

    public void setCustomShortcutOrigin(String customShortcutOrigin) {
        mCustomShortcutOrigin = customShortcutOrigin;
    }

    public String getCustomShortcutOrigin() {
        return mCustomShortcutOrigin;
    }


    /**
     * Single owner of app type, task activity counts, picture-in-picture and multi-window state;
     * every method below that touches these forwards to it.
     */
    private final AppType mAppType = new AppType();

    public String getStatisticsRefParam() {
        return getAppType();
    }

    /**
     * Matches simple class names; isEntranceFull checks fully qualified names and covers a
     * different set, without MainTabActivity or SearchActivity.
     */
    public static boolean isEntrance(String name) {

        return "IntentActivity".equals(name)
                || "KidIntentActivity".equals(name)
                || "IQYIntentActivity".equals(name)
                || "EntranceActivity".equals(name)
                || "MgoIntentActivity".equals(name)
                || "MiguIntentActivity".equals(name)
                || "NotificationClickedActivity".equals(name)
                || "MainTabActivity".equals(name)
                || "SearchActivity".equals(name)

        ;
    }

    public static boolean isEntranceFull(String name) {

        return "com.miui.video.app.IntentActivity".equals(name)
                || "com.miui.video.cp.app.iqiyi.IQYIntentActivity".equals(name)
                || "com.miui.video.app.KidIntentActivity".equals(name)
                || "com.miui.video.cp.app.mgo.MgoIntentActivity".equals(name)
                || "com.miui.video.app.EntranceActivity".equals(name)
                || "com.miui.video.cp.app.migu.MiguIntentActivity".equals(name)
                || "com.xiaomi.mipush.sdk.NotificationClickedActivity".equals(name)

        ;
    }

    @Deprecated
    public static boolean isIntentActivity(String name) {

        return "com.miui.video.app.IntentActivity".equals(name)
                || "com.miui.video.cp.app.iqiyi.IQYIntentActivity".equals(name)
                || "com.miui.video.cp.app.mgo.MgoIntentActivity".equals(name)
                || "com.miui.video.cp.app.migu.MiguIntentActivity".equals(name)

        ;
    }

    public static boolean isLightAppMain(String name) {

        return "IQYMainActivity".equals(name)
                || "MgoMainActivity".equals(name)
                || "MiguMainActivity".equals(name)
                || "MgoLongVideoDetailActivityV2".equals(name)

        ;
    }


    public void decreaseTaskActCount(int mTaskId) {
        mAppType.decreaseTaskActCount(mTaskId);
    }

    public void increaseTaskActCount(int mTaskId) {
        mAppType.increaseTaskActCount(mTaskId);
    }

    public void clearTaskActCount(int mTaskId) {
        mAppType.clearTaskActCount(mTaskId);
    }

    public VTaskInfo findActiveTask(String except) {
        return mAppType.findActiveTask(except);
    }

    public void onRestorePage(String name) {
        mAppType.restoreAppType(name);
    }

    public void updatePipStatus(int mTaskId, Boolean remove) {
        mAppType.updatePipStatus(mTaskId, remove);
    }

    public String getLastAppTypeForReport() {
        return mAppType.getLastAppTypeForReport();
    }

    public void setLastAppTypeForReport(String appType) {
        mAppType.setLastAppTypeForReport(appType);
    }

    public void addMultiWindowListener(MultiWindow.MultiWindowListener listener) {
        mAppType.addMultiWindowListener(listener);
    }

    public boolean isInMultiWindow() {
        return mAppType.isInMultiWindow();
    }

    public void setInMultiWindow(boolean isInMultiWindow) {
        mAppType.setInMultiWindow(isInMultiWindow);
    }

    /**
     * 大宝贝中支持画中画的Activity
     */
    public boolean isLightAppActivitySupportPip(String classSimpleName) {

        // The argument must be non-null, because switching on a null String throws
        // NullPointerException.
        switch (classSimpleName) {
            case "IQYLongVideoDetailActivityV2":
            case "MgoLongVideoDetailActivityV2":
            case "MgoOfflinePlayerActivity":
            case "IQYOfflinePlayerActivity":
                return true;
        }
        return false;
    }


    public VTaskInfo findTaskById(int id) {
        return mAppType.findTaskById(id);
    }


    public void updateDpLink(String pipPackage, String appRef) {
        // Stores the package and ref joined by "=", so "pkg" and "r" become "pkg=r"; background()
        // resets it to "".
        backFromLightApp = pipPackage + "=" + appRef;
    }

    public void background() {
        // Marks AppType as backgrounded and clears any recorded return link, so a link from before
        // backgrounding does not outlive it.
        mAppType.setBackground(true);
        backFromLightApp = "";
    }

    public void foreground() {
        mAppType.setBackground(false);
    }


    /*后台执行后，是否有经由大宝贝回退*/
    private String backFromLightApp = "";

    /**
     * Requires both arguments; unlike onCreatePage, it passes the activity to AppType and skips
     * ref parsing, so the current ref is not updated.
     */
    public void onNewIntent(Intent intent, Activity activity) {
        if (intent == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        mAppType.parseParams(intent, TypeUpdate.CREATE, activity);
    }


    public static boolean isInvalidRef2(String header) {

        // Rejects empty or null values plus the literals null and intent, each either bare or
        // wrapped in double quotes.
        boolean invalid = TextUtils.isEmpty(header)
                || "\"\"".equals(header)
                || "null".equals(header)
                || "\"null\"".equals(header)
                || "intent".equals(header)
                || "\"intent\"".equals(header)

        ;
        return invalid;
    }

    public String getAppType() {
        return mAppType.getAppType();
    }

    public void setAppType(String mAppType) {
        this.mAppType.setAppType(mAppType);
    }


}
