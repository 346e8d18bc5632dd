/*
 * Defines the string keys, intent action names, URI prefixes and integer status codes exchanged
 * with the market app package, plus one helper that appends URL-encoded query parameters. Negative
 * status codes report failures or refusals and positive ones report download and install stages,
 * so callers can branch on the sign of a code.
 */
package com.torrerex.dependencies.common;

import com.torrerex.dependencies.utils.TxtUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MiMarketCode {

    private static final String TAG = "MiMarketCode";

    private static final String COM_MIUI_VIDEO = "com.miui.video";

    /**
     * Package name of the market app. The action constants below are service class names and
     * broadcast actions inside that package, except the download-complete action, which is in the
     * android namespace.
     */
    public static final String XIAOMI_MARKET = "com.xiaomi.market";
    public static final String ACTION_MARKET_DOWNLOAD = "com.xiaomi.market.service.AppDownloadInstallService";
    public static final String ACTION_MARKET_APPDOWNLOADSERVICE = "com.xiaomi.market.service.AppDownloadService";
    public static final String ACTION_MARKET_PAUSE = "com.xiaomi.market.DOWNLOAD_PAUSE";
    public static final String ACTION_MARKET_RESUME = "com.xiaomi.market.DOWNLOAD_RESUME";
    public static final String ACTION_MARKET_CANCEL = "com.xiaomi.market.DOWNLOAD_CANCEL";
    public static final String ACTION_MARKET_INSTALL_RESULT = "com.xiaomi.market.DOWNLOAD_INSTALL_RESULT";
    public static final String ACTION_MARKET_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    public static final String PACKAGE_NAME = "package_name";

    public static final String MARKETTYPE = "marketType";
    public static final String APP_CLIENTID = "app_clientid";
    public static final String APP_SIGNATURE = "app_signature";
    public static final String APP_REF = "app_ref";
    //CP 商品参考信息
    public static final String MM_MARKET_DATA = "market_data";
    public static final String MM_APPCLIENTID = "appClientId";
    public static final String MM_APPSIGNATURE = "appSignature";
    public static final String MM_NONCE = "nonce";
    //计费跳转商店附加项
    public static final String MM_EXT_MARKETTYPE = "ext_marketType";
    public static final String MM_EXT_MIMARKET_EXTERNAL_URL = "ext_mimarket_external_url";
    public static final String MM_EXT_APKCHANNEL = "ext_apkChannel";

    public static final String EXTRA_STATE = "status";

    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_FAIL_REASON = "reason";
    public static final String PROGRESS = "progress";
    /**
     * This has the same value, -3, as CODE_INSTALL_FAIL, so the two can only be told apart by
     * which extra key carries the number.
     */
    public static final int PROGRESS_STATUS_PAUSED = -3;

    /**
     * Result codes: 0 is unknown, negative values are failures, refusals or cancellation, and 1 to
     * 5 are successive download and install stages.
     */
    public static final int CODE_UNKNOW = 0;
    public static final int CODE_EXISTS = -1;// "手机已经存在该应用";
    public static final int CODE_DOWNLOAD_FAIL = -2;
    public static final int CODE_INSTALL_FAIL = -3;
    public static final int CODE_ALREADY_NEW = -5;// 已经是最新版";
    public static final int CODE_NO_SERVICE = -101;// 获取不到下载安装服务
    public static final int CODE_NO_APK_PATH = -102;// 没有apk下载地址
    public static final int MIMARKET_ERROR = -201;// 小米商店抛出错误码,外抛给计费

    public static final int CODE_DENIED = -4;
    public static final int CODE_CTA_REFUSE = -6; // cta拒绝同意
    public static final int CODE_CANCEL_DOWNLOAD = -8; // 取消下载
    public static final int CODE_DOWNLOAD_START = 1;
    public static final int CODE_DOWNLOAD_SUCCESS = 2;
    public static final int CODE_INSTALL_START = 3;
    public static final int CODE_INSTALL_SUCCESS = 4;
    public static final int CODE_DOWNLOADING = 5;

    public static final int MARKET_CODE_BIND_SERVICE = 1914291;
    public static final int MARKET_CODE_SDK = 1914651;

    public static final String SHOW_CTA = "show_cta";

    public static final String APPID = "appId";
    public static final String PACKAGENAME = "packageName";
    public static final String LAUNCH_WHEN_INSTALLED = "launchWhenInstalled";
    // 中转浮窗参数
    public static final String XIAOMI_MARKET_SCHEME = "market://details/detailmini?";
    public static final String XIAOMI_MARKET_SCHEME_FLOAT_CRAD = "market://details/detailfloat?";

    public static final String APPSTOREFEEDBACKPARAM_APPUPDATE = "appstoreFeedbackParam_appupdate";
    public static final String APPUPDATE = "APPUPDATE";
    public static final String START_DOWNLOAD = "startDownload";
    public static final String SENDERPACKAGENAME = "senderPackageName";
    public static final String OVERLAY_POSITION = "overlayPosition";
    public static final String REF = "ref";
    public static final String FEEDBACKPARAM_PLUGIN = "appstoreFeedbackParam_plugin";
    // 商店快应用下载用参数key
    public static final String EXTRA_QUERY_PARAMS = "extra_query_params";

    //强制弹更新窗
    public final static String FORCE_UPDATE = "marketClientControlParam_force_update";
    //隐藏下载按钮
    public final static String HIDE_DOWNLOAD = "marketClientControlParam_hide_download";
    // 拉起市场之后自动下载
    public static final String EXT_LAUNCH_WHEN_INSTALLED = "ext_launchWhenInstalled";

    //商店相关的log
    public static final String LOG_DOWNLOAD_FAILED_ON = "download_failed_on";
    public static final String LOG_REQUEST_DOWNLOAD = "request_download";
    public static final String LOG_DOWNLOAD_SUCCESS = "download_success";
    public static final String LOG_INSTALL_FAIL = "install_fail_";
    public static final String LOG_DOWNLOAD_INSTALL = "download_install";
    public static final String LOG_INSTALL_SUCCESS = "install_success";
    public static final String LOG_INSTALL_FAILED_ON = "install_failed_on";
    public static final String LOG_DOWNLOAD_FAIL = "download_fail_";
    public static final String LOG_ISAPPATFOREGROUND = "isAppAtForeground";

    /**
     * Appends "&name=value", with the value URL-encoded as UTF-8, and returns the same builder so
     * calls can be chained. For example, a builder holding "id=7" with name "ref" and value "a b"
     * becomes "id=7&ref=a+b", because URLEncoder turns a space into "+".
     */
    public static StringBuilder getMarketEncodeValue(StringBuilder builder, String name, String value) {
        // A null builder comes back as null. When the TxtUtils.isEmptyOR check on name and value
        // is true, nothing is appended, so optional parameters can be passed without checking them
        // first.
        if (builder == null || TxtUtils.isEmptyOR(name, value)) {
            return builder;
        }
        try {
            return builder.append("&").append(name).append("=").append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder;
    }
}
