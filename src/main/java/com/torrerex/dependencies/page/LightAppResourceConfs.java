/*
 * Supplies resource identifiers, links and colors for the current app through one shared object
 * that forwards each IResourceConfig call to a per-key config. Most interface methods read the app
 * type from PageUtils through getCurrentConfig. On the first use of a key it creates and caches a
 * MainResourceConfig in a concurrent map, then delegates to it. The static getInstance(String)
 * takes a separate path that caches under one fixed key. Besides forwarding, the class keeps a
 * highlight color per app type received from the network, and a task id used for pay.
 */
package com.torrerex.dependencies.page;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LightAppResourceConfs implements IResourceConfig {

    public static final String MAIN_APP_HOME_LINK = "mv://Main?id=";
    private static final String TAG = "LightAppResourceConfs";
    /**
     * Per-key configs, filled lazily by both getCurrentConfig and getCurrentConfigByCp. Both
     * methods use this one map, so a fixed key equal to an app type reuses the same config object.
     */
    private Map<String, IResourceConfig> configs = new ConcurrentHashMap<>();

    /**
     * Private, so Holder.INSTANCE is the only instance.
     */
    private LightAppResourceConfs() {
    }

    /**
     * Returns the shared forwarding object, whose getters resolve the config from the app type on
     * every call.
     */
    public static LightAppResourceConfs getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the underlying config itself, not the forwarding object, so later app type changes
     * do not affect calls made on the result.
     */
    public static IResourceConfig getInstance(String cp) {
        return Holder.INSTANCE.getCurrentConfigByCp(cp);
    }

    /**
     * The cp argument does not take part in the lookup; every call resolves the same fixed key and
     * returns the config cached under it.
     */
    private IResourceConfig getCurrentConfigByCp(String cp) {
        String key = "mi_video";
        if (!configs.containsKey(key)) {
            configs.put(key, createResourceConfig(key));
        }
        return configs.get(key);
    }


    /**
     * The key is read from PageUtils on every call, so changing the app type changes which cached
     * config the getters use. Example: with app type A, the first getAppLabel creates and caches a
     * config for A; after a switch to B, the next call creates one for B, and A's config stays
     * cached. A null app type makes containsKey throw NullPointerException, because
     * ConcurrentHashMap rejects null keys.
     */
    private IResourceConfig getCurrentConfig() {
        String key = PageUtils.getInstance().getAppType();
        if (!configs.containsKey(key)) {
            configs.put(key, createResourceConfig(key));
        }
        return configs.get(key);
    }


    /**
     * Every key gets a new MainResourceConfig; the key does not choose the class.
     */
    private IResourceConfig createResourceConfig(String key) {
        return new MainResourceConfig();
    }

    /**
     * Each override below follows one pattern: resolve the current config and return its answer
     * for the same arguments.
     */
    @Override
    public String getMainAppHomeLink() {
        return getCurrentConfig().getMainAppHomeLink();
    }

    @Override
    public String getLightAppCloseLink() {
        return getCurrentConfig().getLightAppCloseLink();
    }

    @Override
    public int getAppLabel() {
        return getCurrentConfig().getAppLabel();
    }

    @Override
    public int getAppLogo() {
        return getCurrentConfig().getAppLogo();
    }

    @Override
    public String getDplScheme() {
        return getCurrentConfig().getDplScheme();
    }

    @Override
    public int getThemeColor() {
        return getCurrentConfig().getThemeColor();
    }

    @Override
    public String getThemeColorString() {
        return getCurrentConfig().getThemeColorString();
    }

    @Override
    public int getMainBarSearchIcon(boolean isDark) {
        return getCurrentConfig().getMainBarSearchIcon(isDark);
    }

    @Override
    public int getRankEntranceColor() {
        return getCurrentConfig().getRankEntranceColor();
    }

    @Override
    public int getDetailRankArrow() {
        return getCurrentConfig().getDetailRankArrow();
    }

    @Override
    public int getDetailEpisodeSelectIcon() {
        return getCurrentConfig().getDetailEpisodeSelectIcon();
    }

    @Override
    public int getDetailEpisodeSelectBorder() {
        return getCurrentConfig().getDetailEpisodeSelectBorder();
    }

    @Override
    public int getDetailEpisodeSummaryPlayIcon() {
        return getCurrentConfig().getDetailEpisodeSummaryPlayIcon();
    }

    @Override
    public int getDetailShowAllIcon() {
        return getCurrentConfig().getDetailShowAllIcon();
    }

    @Override
    public int getChildModeInfoTopBg() {
        return getCurrentConfig().getChildModeInfoTopBg();
    }

    @Override
    public int getChildModeInfoTopBgDark() {
        return getCurrentConfig().getChildModeInfoTopBg();
    }

    @Override
    public int getChildDialogArrow() {
        return getCurrentConfig().getChildDialogArrow();
    }

    @Override
    public int getMineHistoryBgDrawable() {
        return getCurrentConfig().getMineHistoryBgDrawable();
    }

    @Override
    public int getEpisodePreviewCornerLogo() {
        return getCurrentConfig().getEpisodePreviewCornerLogo();
    }

    @Override
    public int getVipPlayerLoadingLogo() {
        return getCurrentConfig().getVipPlayerLoadingLogo();
    }

    @Override
    public int getVipPlayerLoadingLogoSub() {
        return getCurrentConfig().getVipPlayerLoadingLogoSub();
    }

    @Override
    public int getVipHeadFlag() {
        return getCurrentConfig().getVipHeadFlag();
    }

    @Override
    public int getPlayerLoadingBg() {
        return getCurrentConfig().getPlayerLoadingBg();
    }

    @Override
    public int getPlayerLoadingBarBg() {
        return getCurrentConfig().getPlayerLoadingBarBg();
    }

    @Override
    public int getPlayerLoadingBarIcon() {
        return getCurrentConfig().getPlayerLoadingBarIcon();
    }

    @Override
    public int getPlayerLoadingLogo() {
        return getCurrentConfig().getPlayerLoadingLogo();
    }

    /**
     * The noPicMode flag is passed through unchanged; the config decides which image it selects.
     */
    @Override
    public int getBackDialogImg(boolean noPicMode) {
        return getCurrentConfig().getBackDialogImg(noPicMode);
    }

    @Override
    public int getMineMessageIcon() {
        return getCurrentConfig().getMineMessageIcon();
    }
    @Override
    public int getMineVipBg(boolean TB, boolean vipState) {
        return getCurrentConfig().getMineVipBg(TB, vipState);
    }

    @Override
    public int getMineSettingIcon() {
        return getCurrentConfig().getMineSettingIcon();
    }
    @Override
    public int getMineVipButton(boolean TB, boolean vipState) {
        return getCurrentConfig().getMineVipButton(TB, vipState);
    }
    @Override
    public int getCheckBg() {
        return getCurrentConfig().getCheckBg();
    }
    @Override
    public int getSelectorSwitchBg() {
        return getCurrentConfig().getSelectorSwitchBg();
    }
    @Override
    public int getSelectorSeekbarBg() {
        return getCurrentConfig().getSelectorSeekbarBg();
    }

    @Override
    public int getSelectorSeekBarThumb() {
        return getCurrentConfig().getSelectorSeekBarThumb();
    }

    @Override
    public int getSelectorMediaControlSeekbarBg() {
        return getCurrentConfig().getSelectorMediaControlSeekbarBg();
    }

    @Override
    public int getFilterColorBg() {
        return getCurrentConfig().getFilterColorBg();
    }

    @Override
    public int getPreferenceStyleSwitch() {
        return getCurrentConfig().getPreferenceStyleSwitch();
    }
    @Override
    public int getSelectorMediaControlSeekbarThumb() {
        return getCurrentConfig().getSelectorMediaControlSeekbarThumb();
    }

    @Override
    public int getPreferenceLayoutCheckout() {
        return getCurrentConfig().getPreferenceLayoutCheckout();
    }

    /**
     * Marked deprecated but still forwarded like the other getters.
     */
    @Override
    @Deprecated
    public String getVideoResolutionVipTarget(String target) {
        return getCurrentConfig().getVideoResolutionVipTarget(target);
    }

    @Override
    public int getMineVipButtonTextColor(boolean backTBImg, boolean IS_VIP) {
        return getCurrentConfig().getMineVipButtonTextColor(backTBImg, IS_VIP);
    }

    @Override
    public int getHistoryProgressDrawable() {
        return getCurrentConfig().getHistoryProgressDrawable();
    }

    @Override
    public String getOfflinePlayerPage() {
        return getCurrentConfig().getOfflinePlayerPage();
    }

    @Override
    public int getOfflineProgress() {
        return getCurrentConfig().getOfflineProgress();
    }

    @Override
    public int getMoreOfflineIcon() {
        return getCurrentConfig().getMoreOfflineIcon();
    }

    /**
     * Passes the caller's context through to the config, which builds the tip text.
     */
    @Override
    public String getOfflineBuyVipTip(Context context) {
        return getCurrentConfig().getOfflineBuyVipTip(context);
    }

    @Override
    public int getOfflineNotificationLayout() {
        return getCurrentConfig().getOfflineNotificationLayout();
    }

    @Override
    public int getDownloadVideoDialogString() {
        return getCurrentConfig().getDownloadVideoDialogString();
    }

    @Override
    public int getDownloadVideoOpenVipString() {
        return getCurrentConfig().getDownloadVideoOpenVipString();
    }

    @Override
    public int getOutlineMineTabDrawable() {
        return getCurrentConfig().getOutlineMineTabDrawable();
    }

    @Override
    public int getOutlineMineTabColor() {
        return getCurrentConfig().getOutlineMineTabColor();
    }

    @Override
    public int getDialogBtnBg() {
        return getCurrentConfig().getDialogBtnBg();
    }

    @Override
    public int getOfflineStart() {
        return getCurrentConfig().getOfflineStart();
    }

    @Override
    public int getOfflineStop() {
        return getCurrentConfig().getOfflineStop();
    }

    @Override
    public int getExpandIcon() {
        return getCurrentConfig().getExpandIcon();
    }

    @Override
    public int getCollapseIcon() {
        return getCurrentConfig().getCollapseIcon();
    }

    @Override
    public int getEpisodeDownloadingIcon() {
        return getCurrentConfig().getEpisodeDownloadingIcon();
    }

    /**
     * The light-app home link comes from the per-type config and is separate from the
     * MAIN_APP_HOME_LINK constant above.
     */
    @Override
    public String getLightAppHomeLink() {
        return getCurrentConfig().getLightAppHomeLink();
    }

    /**
     * Stores only the first non-empty color for each app type; later calls for a type that already
     * has a color are ignored. Example: after one color is set for a type, setting a second,
     * different color for that type leaves the first in place. The null-key check keeps colors
     * from being stored when no app type is set.
     */
    public void setHighLightColorFromNetwork(String color){
        String key = PageUtils.getInstance().getAppType();
        if(!TextUtils.isEmpty(color) && key != null && !colorsFromNetwork.containsKey(key)){
            colorsFromNetwork.put(key,color);
        }
    }

    /**
     * Returns null when the app type is null or no color has been stored for it.
     */
    public String getHighLightColorFromNetwork(){
        String key = PageUtils.getInstance().getAppType();
        if(key != null && colorsFromNetwork.containsKey(key)){
            return colorsFromNetwork.get(key);
        }
        return null;
    }

    @Override
    public int getBackLogo() {
        return getCurrentConfig().getBackLogo();
    }

    @Override
    public String getServerHost() {
        return getCurrentConfig().getServerHost();
    }

    @Override
    public int getSplashResource() {
        return getCurrentConfig().getSplashResource();
    }
    @Override
    public int getAccountBindTip() {
        return getCurrentConfig().getAccountBindTip();
    }
    @Override
    public String getBindCp() {
        return getCurrentConfig().getBindCp();
    }

    @Override
    public int getLightAppMenu() {
        return getCurrentConfig().getLightAppMenu();
    }

    /**
     * Plain HashMap keyed by app type, unlike the concurrent configs map.
     */
    private HashMap<String,String> colorsFromNetwork = new HashMap<>();



    /**
     * Holder idiom: the nested class is initialized, and the instance built, on the first access
     * to INSTANCE, and class initialization makes that creation happen only once.
     */
    static class Holder {
        public static LightAppResourceConfs INSTANCE = new LightAppResourceConfs();
    }

    /**
     * Boxed Integer that stays -1 until setTaskId is called; getTaskId unboxes it.
     */
    private Integer taskIdForPay = -1;
    /**
     * Overwrites any earlier id and logs the new value.
     */
    public void setTaskId(int taskId) {
        taskIdForPay = taskId;
        LogUtils.i(TAG, "setTaskId() called with: taskId = [" + taskId + "]");
    }

    public int getTaskId() {
        return taskIdForPay;
    }
}
