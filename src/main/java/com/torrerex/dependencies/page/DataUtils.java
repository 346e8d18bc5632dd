/*
 * Keeps a per-key registry of UI listeners and a key-value data map, and sends actions, refreshes,
 * theme changes and finish requests to every registered listener. Instances are cached in a static
 * concurrent map by app type, and a separate public instance is kept outside that map. Each
 * instance holds two listener lists, one of strong references and one of WeakReference holders.
 * Every broadcast walks the strong list first and then the weak list, skipping cleared references.
 * Values can also be serialized to or from files through EntityUtils and FileUtils, and a set of
 * static flags is shared by all instances.
 */
package com.torrerex.dependencies.page;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.torrerex.dependencies.interfaces.IActivityListener;
import com.torrerex.dependencies.task.AsyncTaskUtils;
import com.torrerex.dependencies.utils.EntityUtils;
import com.torrerex.dependencies.utils.FileUtils;
import com.torrerex.dependencies.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataUtils {
    private static final String TAG = "DataUtils";

    /**
     * Instances keyed by app type. getInstance creates at most one per key, and release empties
     * the map for every key, so later lookups build fresh instances.
     */
    private static ConcurrentHashMap<String, DataUtils> mInstance = new ConcurrentHashMap<>();
    /**
     * Built lazily by getPublicInstance and never stored in mInstance, so release does not drop
     * it.
     */
    private static DataUtils publicInstance;
    /**
     * Listeners held by strong reference stay registered until they are removed or the list is
     * cleared.
     */
    private List<IActivityListener> mUIList;
    /**
     * Listeners held through WeakReference. Entries whose referent has been collected stay in the
     * list and are skipped during broadcasts. WeakReference compares by identity, so removal needs
     * the same holder object that was added.
     */
    private List<WeakReference<IActivityListener>> mWeakUIList;
    /**
     * In-memory values set by addData and loadData; null keys and null values are rejected on
     * insert.
     */
    private Map<String, Object> mData;

    /**
     * This flag and the ones below are static, so they are shared by every instance whatever app
     * type it was fetched for.
     */
    private static boolean sIsInputShow;

    /**
     * Both resolution flags are reset to false by runUIFinish.
     */
    private static boolean sShowResolutionSwitch = false;
    private static boolean sShowResolutionDeclaration = false;
    private static boolean sFirstScrollUser = true;
    private static boolean sFirstShowVipTip = true;

    private static String sLastTab = "";

    private static boolean sFirstShowShortcutPlayerView = true;

    /**
     * Builds empty listener lists and an empty data map for the new instance; the LinkedLists keep
     * insertion order, which every broadcast follows.
     */
    public DataUtils() {
        if (mUIList == null) {
            mUIList = new LinkedList<IActivityListener>();
        }
        if (mWeakUIList == null) {
            mWeakUIList = new LinkedList<WeakReference<IActivityListener>>();
        }
        if (mData == null) {
            mData = new HashMap<String, Object>();
        }
        mUIList.clear();
        mWeakUIList.clear();
        mData.clear();
    }


    /**
     * Returns the instance for the default key, the same object getInstance("mainApp") gives.
     */
    public static DataUtils getInstance() {
        return getInstance("mainApp");
    }


    /**
     * Double-checked creation: the unlocked get avoids taking the lock once an instance exists,
     * and the recheck under the class lock stops two threads from both creating one for the same
     * key. Example: two threads ask for a new key and both see null; only the first to take the
     * lock creates the instance, and the second finds it on the recheck.
     */
    public static DataUtils getInstance(String app_type) {
        if (mInstance.get(app_type) == null) {
            synchronized (DataUtils.class) {
                if (mInstance.get(app_type) == null) {
                    mInstance.put(app_type, new DataUtils());
                }
            }
        }
        return mInstance.get(app_type);
    }

    /**
     * 独立于主应用、轻应用实例的公共DataUtils
     */
    public static DataUtils getPublicInstance() {
        // Same double-checked pattern as getInstance, using the same class lock.
        if (publicInstance == null) {
            synchronized (DataUtils.class) {
                if (publicInstance == null) {
                    publicInstance = new DataUtils();
                }
            }
        }
        return publicInstance;
    }


    /**
     * Returns false for null or for a listener already present by equals, so registering twice
     * does not cause duplicate callbacks.
     */
    public synchronized boolean addUI(IActivityListener ui) {
        if (ui == null || mUIList.contains(ui)) {
            return false;
        }
        Log.d(TAG, "addUI");
        mUIList.add(ui);
        return true;
    }

    public synchronized boolean addUI(WeakReference<IActivityListener> ui) {
        // Rejects a holder whose referent is already cleared and the same holder object added
        // twice; two distinct WeakReferences to one listener are both accepted.
        if (ui == null || ui.get() == null || mWeakUIList.contains(ui)) {
            return false;
        }
        Log.d(TAG, "addUI, ui= " + ui.get());
        mWeakUIList.add(ui);
        return true;
    }


    /**
     * Returns true only when the listener was found in and removed from the strong list; the weak
     * list is not touched.
     */
    public synchronized boolean removeUI(IActivityListener ui) {
        if (ui == null || !mUIList.contains(ui)) {
            return false;
        }
        Log.d(TAG, "removeUI, ui= " + ui);
        mUIList.remove(ui);
        return true;
    }


    public synchronized boolean removeUI(WeakReference<IActivityListener> ui) {
        // A holder whose referent has been collected returns false here, because the get() check
        // fails before the lookup.
        if (ui == null || ui.get() == null || !mWeakUIList.contains(ui)) {
            return false;
        }
        Log.d(TAG, "removeUI, ui= " + ui.get());
        mWeakUIList.remove(ui);
        return true;
    }


    /**
     * Drops every listener from both lists but leaves the data map as it is.
     */
    public synchronized void removeUI() {
        Log.d(TAG, "removeUI all");
        mUIList.clear();
        mWeakUIList.clear();
    }


    /**
     * Empties this instance's strong list and the whole static instance map; the weak list, the
     * data map and the public instance are kept.
     */
    public void release() {
        if (mUIList != null) {
            mUIList.clear();
        }
        if (mInstance != null) {
            mInstance.clear();
        }
    }


    /**
     * Returns the live list, not a copy, so changes made through it bypass the synchronized add
     * and remove methods.
     */
    public List<IActivityListener> getUIList() {
        return mUIList;
    }


    public List<WeakReference<IActivityListener>> getWeakUIList() {
        return mWeakUIList;
    }


    /**
     * Calls run on the caller's thread while holding the instance lock, so add and remove calls
     * from other threads wait until every callback returns. Strong listeners are called before
     * weak ones.
     */
    public synchronized void runUIAction(String action, int what, Object obj) {
        Log.d(TAG, "runUIAction, action= " + action + "  what= " + what + "  obj= " + obj);
        for (int i = 0, c = mUIList.size(); i < c; i++) {
            mUIList.get(i).runAction(action, what, obj);
        }
        for (int i = 0, c = mWeakUIList.size(); i < c; i++) {
            IActivityListener ui = mWeakUIList.get(i).get();
            if (ui != null) {
                ui.runAction(action, what, obj);
            }
        }
    }


    /**
     * Only the posting happens under the lock. The callbacks run later on the UI handler without
     * the lock, and they read both lists as they are at that time, not as they were when the call
     * was made.
     */
    public synchronized void runUIRefresh(final String action, final int what, final Object obj) {
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "runUIRefresh", "action= " + action + "  what= " + what + "  obj= " + obj);
                for (int i = 0, c = mUIList.size(); i < c; i++) {
                    mUIList.get(i).onUIRefresh(action, what, obj);
                }
                for (int i = 0, c = mWeakUIList.size(); i < c; i++) {
                    IActivityListener ui = mWeakUIList.get(i).get();
                    if (ui != null) {
                        ui.onUIRefresh(action, what, obj);
                    }
                }
            }
        });
    }


    public synchronized void runUIFinish() {
        runUIFinish(null);
    }


    /**
     * Copies of both lists are taken before any finish call, so the walk does not depend on
     * changes made to the live lists while it runs.
     */
    public synchronized void runUIFinish(CallBack function) {
        // Finishing the pages resets both resolution notice flags, for every instance since they
        // are static.
        sShowResolutionSwitch = false;
        sShowResolutionDeclaration = false;
        Log.d(TAG, "runUIFinish, all");
        List<IActivityListener> destList = new ArrayList<>(mUIList);
        List<WeakReference<IActivityListener>> destWeakList = new ArrayList<>(mWeakUIList);

        // beforeFinish runs after the snapshot, so listeners it registers are not finished by this
        // call.
        if (function != null) {
            function.beforeFinish();
        }

        for (int i = 0, c = destList.size(); i < c; i++) {
            IActivityListener ui = destList.get(i);
            if (ui instanceof Activity) {
                boolean needFinish = false;
                // With a callback, an activity it reports as main is kept; without a callback,
                // every activity in the strong list is marked to finish.
                if (function != null) {
                    boolean isMain = function.isMainActivity((Activity) ui);
                    if (isMain) {
                        Log.d(TAG, " runUIFinish: isMain MainTabLinker put param IS_NEED_RECREATE reset");
                    } else {
                        needFinish = true;
                    }
                } else {
                    needFinish = true;
                }
                // Skips activities that are already finishing or destroyed, so finish is not
                // requested twice.
                if (needFinish && !((Activity) ui).isFinishing() && !((Activity) ui).isDestroyed()) {
                    ((Activity) ui).finish();
                }
            } else if (ui instanceof FragmentActivity) {
                ((FragmentActivity) ui).finish();
            }
        }
        // Weak-list activities are finished without the main-activity check and without the
        // finishing or destroyed check.
        for (int i = 0, c = destWeakList.size(); i < c; i++) {
            IActivityListener ui = destWeakList.get(i).get();
            if (ui != null) {
                if (ui instanceof Activity) {
                    ((Activity) ui).finish();
                } else if (ui instanceof FragmentActivity) {
                    ((FragmentActivity) ui).finish();
                }
            }
        }
    }


    /**
     * Compares by identity, so only the exact exceptUI object is kept, and a null exceptUI
     * finishes them all. Unlike runUIFinish, this walks the live lists and does not reset the
     * resolution flags.
     */
    public synchronized void runUIFinishExcept(IActivityListener exceptUI) {
        Log.d(TAG, "runUIFinishExcept, all");
        for (int i = 0, c = mUIList.size(); i < c; i++) {
            IActivityListener ui = mUIList.get(i);
            if (ui != exceptUI) {
                if (ui instanceof Activity) {
                    ((Activity) ui).finish();
                } else if (ui instanceof FragmentActivity) {
                    ((FragmentActivity) ui).finish();
                }
            }
        }
        for (int i = 0, c = mWeakUIList.size(); i < c; i++) {
            IActivityListener ui = mWeakUIList.get(i).get();
            if (ui != null && ui != exceptUI) {
                if (ui instanceof Activity) {
                    ((Activity) ui).finish();
                } else if (ui instanceof FragmentActivity) {
                    ((FragmentActivity) ui).finish();
                }
            }
        }
    }


    /**
     * themePackageName is only logged; listeners receive onThemeChanged without any argument.
     */
    public synchronized void onThemeChanged(String themePackageName) {
        Log.d(TAG, "onThemeChanged, themePackageName= " + themePackageName);
        for (int i = 0, c = mUIList.size(); i < c; i++) {
            mUIList.get(i).onThemeChanged();
        }
        for (int i = 0, c = mWeakUIList.size(); i < c; i++) {
            IActivityListener ui = mWeakUIList.get(i).get();
            if (ui != null) {
                ui.onThemeChanged();
            }
        }
    }


    /**
     * Rejects a null key or value, so a null from getData means the key is absent. Example:
     * addData("k", null) returns false and leaves any earlier value for "k" in place.
     */
    public synchronized boolean addData(String key, Object obj) {
        if (key == null || obj == null) {
            return false;
        }
        Log.d(TAG, "addData key= " + key + "  obj= " + obj);
        mData.put(key, obj);
        return true;
    }

    public synchronized Object getData(String key) {
        Object obj = mData.get(key);
        Log.d(TAG, "getData key= " + key + "  obj= " + obj);
        return obj;
    }


    /**
     * Returns the removed value, or null when the key was not present.
     */
    public Object removeData(String key) {
        Object obj = mData.remove(key);
        Log.d(TAG, "removeData key= " + key + "  obj= " + obj);
        return obj;
    }


    public void removeData() {
        Log.d(TAG, "removeData, all");
        mData.clear();
    }


    /**
     * Serializes the current in-memory value for key and writes it to filePath; the result is
     * FileUtils.saveFile's answer.
     */
    public boolean saveData(String key, String filePath, boolean isPublic) {
        Object obj = getData(key);
        Log.d(TAG, "saveData key= " + key + "  filePath= " + filePath + "  obj= " + obj);
        return FileUtils.saveFile(EntityUtils.serializable(obj), filePath);
    }

    /**
     * Reads and deserializes the file, then stores the result under key. If deserialization yields
     * null, addData rejects it, so this returns false and any old value under key is kept.
     */
    public boolean loadData(String key, String filePath, boolean isPublic) {
        Log.d(TAG, "loadData key= " + key + "  filePath= " + filePath);
        return addData(key, EntityUtils.unserializable(FileUtils.loadFile(filePath)));
    }

    /**
     * When isPublic is false, the path first goes through PageUtils.interceptKey. isPublic must be
     * non-null because it is unboxed. The in-memory value is removed even if the file delete
     * fails.
     */
    public boolean deleteData(String key, String filePath, Boolean isPublic) {
        if (!isPublic) {
            filePath = PageUtils.interceptKey(filePath);
        }
        Log.d(TAG, "deleteData key= " + key + "  filePath= " + filePath);
        removeData(key);
        return FileUtils.deleteFile(filePath);
    }

    /**
     * Serializes obj straight to filePath without touching the data map.
     */
    public boolean saveDataOnly(String filePath, Object obj) {
        LogUtils.d(TAG, "saveDataOnly", "filePath= " + filePath + "  obj= " + obj);
        return FileUtils.saveFile(EntityUtils.serializable(obj), filePath);
    }

    /**
     * Deserializes the file and returns the object without storing it in the data map.
     */
    public Object loadDataOnly(String filePath) {
        Object obj = EntityUtils.unserializable(FileUtils.loadFile(filePath));
        LogUtils.d(TAG, "loadDataOnly", "filePath= " + filePath + "  obj= " + obj);
        return obj;
    }


    /**
     * Static state: setting it through any instance changes it for all instances.
     */
    public void setInputShow(boolean show) {
        sIsInputShow = show;
    }


    public boolean isInputShow() {
        return sIsInputShow;
    }

    public void showResolutionSwitchDeclaration(boolean show) {
        sShowResolutionSwitch = show;
    }

    public boolean hasShownResolutionSwitchDeclaration() {
        return sShowResolutionSwitch;
    }

    public void showResolutionSuggestionDeclaration(boolean show) {
        sShowResolutionDeclaration = show;
    }

    public boolean hasShownResolutionSuggestionDeclaration() {
        return sShowResolutionDeclaration;
    }


    public void setsFirstScrollUser(boolean state) {
        this.sFirstScrollUser = state;
    }

    public boolean hasFirstScrollUser() {
        return sFirstScrollUser;
    }

    public boolean isFirstShowVipTip() {
        return sFirstShowVipTip;
    }

    public void setPlayerFirstShowVipTip(boolean mFirstShowVipTip) {
        this.sFirstShowVipTip = mFirstShowVipTip;
    }

    /**
     * Static accessors; the last tab starts as an empty string.
     */
    public static String getLastTab() {
        return sLastTab;
    }

    public static void setLastTab(String lastTab) {
        sLastTab = lastTab;
    }

    public boolean isFirstShowShortcutPlayerView() {
        return sFirstShowShortcutPlayerView;
    }

    public void setFirstShowShortcutPlayerView(boolean isFirstShowShortcutPlayerView) {
        DataUtils.sFirstShowShortcutPlayerView = isFirstShowShortcutPlayerView;
    }

    public interface CallBack {
        void beforeFinish();

        boolean isMainActivity(Activity activity);
    }
}
