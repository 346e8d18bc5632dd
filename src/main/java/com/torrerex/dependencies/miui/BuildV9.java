/*
 * Works out, once at class load, what the current device and build are, and keeps the answers in
 * public static constants. It compares the inherited DEVICE, MODEL, HARDWARE and TYPE strings with
 * fixed codenames and reads system properties through WLReflect. Detection of tablet, fold and car
 * forms uses reflection. The fields are set in the order they are written, and many flags are
 * built from flags declared above them, so moving a declaration above one it depends on makes it
 * read false or null. The static helpers reuse these cached flags, and some of them also read
 * properties live or reboot the device.
 */
package com.torrerex.dependencies.miui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.torrerex.dependencies.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Extends the platform Build class so DEVICE, MODEL, HARDWARE and TYPE can be used without
 * qualification.
 */
public class BuildV9 extends android.os.Build {

    private static final String REGULAR_EXPRESSION_FOR_STABLE = "([A-Z]{3}|[A-Z]{7})\\d+.\\d+";
    /**
     * Matched with String.matches, so the whole INCREMENTAL string must fit: "9.5.23" and
     * "9.5.23-internal" match, while "V9.5.23" does not.
     */
    private static final String REGULAR_EXPRESSION_FOR_DEVELOPMENT = "\\d+.\\d+.\\d+(-internal)?";
    /**
     * Instances can't be created: any construction, including from a subclass, throws, so all
     * members are static.
     */
    protected BuildV9() throws InstantiationException {
        throw new InstantiationException("Cannot instantiate utility class");
    }

    /**
     * Each single-device flag is a plain equals against DEVICE. Calling equals on the literal
     * keeps the test false rather than throwing when DEVICE is null.
     */
    public static final boolean IS_D1S = "sakura".equals(DEVICE);

    public static final boolean IS_A8 = "lithium".equals(DEVICE);

    public static final boolean IS_D5 = "chiron".equals(DEVICE);
    public static final boolean IS_D5X = "polaris".equals(DEVICE);

    public static final boolean IS_E7 = "vince".equals(DEVICE);
    public static final boolean IS_E7S = "whyred".equals(DEVICE);

    public static final boolean IS_E7X = "versace".equals(DEVICE);
    public static final boolean IS_D1 = "rosy".equals(DEVICE);
    public static final boolean IS_E1 = "dipper".equals(DEVICE);
    public static final boolean IS_E4 = "nitrogen".equals(DEVICE);
    public static final boolean IS_E6 = "ysl".equals(DEVICE);
    public static final boolean IS_D2S = "wayne".equals(DEVICE);
    public static final boolean IS_E2 = "sirius".equals(DEVICE);

    public static final boolean IS_MIONE = "mione".equals(DEVICE) || "mione_plus".equals(DEVICE);

    /**
     * These flags test MODEL instead of DEVICE, because the model string is what tells these
     * variants apart.
     */
    public static final boolean IS_MI1S = "MI 1S".equals(MODEL) || "MI 1SC".equals(MODEL);
    public static final boolean IS_MITWO = "aries".equals(DEVICE) || "taurus".equals(DEVICE) || "taurus_td".equals(DEVICE);
    public static final boolean IS_MI2A = "MI 2A".equals(MODEL) || "MI 2A TD".equals(MODEL);
    /**
     * The codename "cancro" is shared by two flags, and the MODEL prefix splits them: "MI 3W" sets
     * IS_MITHREE and "MI 4LTE" sets IS_MIFOUR. A cancro device whose model has neither prefix sets
     * neither flag.
     */
    public static final boolean IS_MITHREE = "pisces".equals(DEVICE) || ("cancro".equals(DEVICE) && MODEL.startsWith("MI 3"));
    public static final boolean IS_MIFOUR = "cancro".equals(DEVICE) && MODEL.startsWith("MI 4");
    public static final boolean IS_MIFIVE = "virgo".equals(DEVICE);
    public static final boolean IS_MI_MAX2 = "MI MAX 2".equals(MODEL) || "oxygen".equals(DEVICE);
    public static final boolean IS_C10 = "meri".equals(DEVICE);
    public static final boolean IS_F1 = "cepheus".equals(DEVICE);
    public static final boolean IS_F2 = "grus".equals(DEVICE);
    public static final boolean IS_F11 = "raphael".equals(DEVICE);
    public static final boolean IS_F9 = "lotus".equals(DEVICE);
    public static final boolean IS_F10 = "davinci".equals(DEVICE);
    public static final boolean IS_F1X = "crux".equals(DEVICE);
    public static final boolean IS_MIX3 = "perseus".equals(DEVICE);
    public static final boolean IS_MIX2S = "polaris".equals(DEVICE);
    public static final boolean IS_6X = "wayne".equals(DEVICE);
    public static final boolean IS_J1_CMI = "cmi".equals(DEVICE);
    public static final boolean IS_J1S = "cas".equals(DEVICE);
    public static final boolean IS_J11_LMI = "lmi".equals(DEVICE);
    public static final boolean IS_J11_LMIPRO = "lmipro".equals(DEVICE);
    public static final boolean IS_J11_LMIIN = "lmiin".equals(DEVICE);
    public static final boolean IS_J2_UMI = "umi".equals(DEVICE);
    public static final boolean IS_J2S = "thyme".equals(DEVICE);
    public static final boolean IS_J7A = "atom".equals(DEVICE);
    public static final boolean IS_XIAOMI_NOTE_X5 = "virgo".equals(DEVICE);
    public static final boolean IS_XIAOMI_CC9 = "vela".equals(DEVICE);
    public static final boolean IS_XIAOMI_CC9E = "laurus".equals(DEVICE);
    public static final boolean IS_XIAOMI_SHARK = "shark".equals(DEVICE);
    public static final boolean IS_XIAOMI_SHARK_KSR = "kaiser".equals(DEVICE);
    public static final boolean IS_XIAOMI_SHARK_PRS = "penrose".equals(DEVICE);
    /**
     * A composite flag may only use flags declared above it. Otherwise it reads their default
     * false while the class is being initialised.
     */
    public static final boolean IS_XIAOMI_SHARK_SUPPORT_DTS = IS_XIAOMI_SHARK_KSR || IS_XIAOMI_SHARK_PRS;
    public static final boolean IS_XIAOMI_SHARK_SKYWALKER = "skywalker".equals(DEVICE);
    public static final boolean IS_XIAOMI_U2 = "draco".equals(DEVICE);
    public static final boolean IS_XIAOMI_K2 = "venus".equals(DEVICE);
    public static final boolean IS_K1 = "star".equals(DEVICE);
    public static final boolean IS_XIAOMI = IS_MIONE || IS_MITWO ||
            IS_MITHREE || IS_MIFOUR || IS_MIFIVE;

    public static final boolean IS_MIPAD = "mocha".equals(DEVICE);

    public static final boolean IS_N7 = "flo".equals(DEVICE);
    public static final boolean IS_D9 = "clover".equals(DEVICE);
    public static final boolean IS_K81 = "enuma".equals(DEVICE);
    public static final boolean IS_K81A = "elish".equals(DEVICE);
    public static final boolean IS_K82 = "nabu".equals(DEVICE);
    public static final boolean IS_L81A = "dagu".equals(DEVICE);
    public static final boolean IS_J19 = "lancelot".equals(DEVICE);

    public static final boolean IS_HONGMI_TWO_A = "armani".equals(DEVICE);
    public static final boolean IS_HONGMI_TWO_S = "HM2014011".equals(DEVICE) || "HM2014012".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOS_LTE_MTK = "HM2014501".equals(DEVICE);
    /**
     * Also true for the two-A and two-S flags, so code that checks IS_HONGMI_TWO covers those
     * variants too.
     */
    public static final boolean IS_HONGMI_TWO = "HM2013022".equals(DEVICE) || "HM2013023".equals(DEVICE)
            || IS_HONGMI_TWO_A || IS_HONGMI_TWO_S;

    public static final boolean IS_HONGMI_NOTE_TWO = "Redmi Note 2".equals(MODEL) || "hermes".equals(DEVICE);
    public static final boolean IS_HONGMI_THREE = "lcsh92_wet_jb9".equals(DEVICE) || "lcsh92_wet_tdd".equals(DEVICE);
    public static final boolean IS_HONGMI_THREE_LTE = "dior".equals(DEVICE);
    /**
     * The modem-variant flags first require the base device flag and then compare one system
     * property, so on any other device they stay false whatever the property holds.
     */
    public static final boolean IS_HONGMI_THREE_LTE_CM = IS_HONGMI_THREE_LTE && "LTETD".equals(WLReflect.getSystemProperties("ro.boot.modem"));
    public static final boolean IS_HONGMI_THREE_LTE_CU = IS_HONGMI_THREE_LTE && "LTEW".equals(WLReflect.getSystemProperties("ro.boot.modem"));
    public static final boolean IS_HONGMI_TWOX_CU = "HM2014811".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_CT = "HM2014812".equals(DEVICE) || "HM2014821".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_CM = "HM2014813".equals(DEVICE) || "HM2014112".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_IN = "HM2014818".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_SA = "HM2014817".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_BR = "HM2014819".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX = IS_HONGMI_TWOX_CU || IS_HONGMI_TWOX_CT || IS_HONGMI_TWOX_CM
            || IS_HONGMI_TWOX_IN || IS_HONGMI_TWOX_SA || IS_HONGMI_TWOX_BR;
    public static final boolean IS_HONGMI_TWOX_LC = "lte26007".equals(DEVICE);
    public static final boolean IS_HONGMI_THREEX = "gucci".equals(DEVICE);
    public static final boolean IS_LIME = "lime".equals(DEVICE);
    public static final boolean IS_HONGMI_H3C_PRO = "omega".equals(DEVICE);
    public static final boolean IS_HONGMI_THREEX_CM = IS_HONGMI_THREEX && "cm".equals(WLReflect.getSystemProperties("persist.sys.modem"));
    public static final boolean IS_HONGMI_THREEX_CU = IS_HONGMI_THREEX && "cu".equals(WLReflect.getSystemProperties("persist.sys.modem"));
    public static final boolean IS_HONGMI_THREEX_CT = IS_HONGMI_THREEX && "ct".equals(WLReflect.getSystemProperties("persist.sys.modem"));


    public static final boolean IS_G7A = "picasso".equals(DEVICE);
    public static final boolean IS_G7 = "begonia".equals(DEVICE);
    public static final boolean IS_K8 = "odin".equals(DEVICE);
    public static final boolean IS_K40 = "alioth".equals(DEVICE);
    public static final boolean IS_K40_Pro = "haydn".equals(DEVICE);

    /**
     * A union of the family flags above. Because every part is computed first, it needs no
     * property reads of its own.
     */
    public static final boolean IS_HONGMI = IS_HONGMI_TWO || IS_HONGMI_THREE || IS_HONGMI_TWOX
            || IS_HONGMI_THREE_LTE || IS_HONGMI_TWOX_LC || IS_HONGMI_TWOS_LTE_MTK || IS_HONGMI_THREEX;

    /**
     * Needs both the device flag and the SoC property check in hasMsm8660Property.
     */
    public static final boolean IS_MIONE_CDMA = IS_MIONE && hasMsm8660Property();
    /**
     * Every radio-variant flag below compares persist.radio.modem with one exact, case-sensitive
     * value, for example "CDMA" or "LTE-CT".
     */
    public static final boolean IS_MITWO_CDMA = IS_MITWO &&
            "CDMA".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MITHREE_CDMA = IS_MITHREE && "MI 3C".equals(MODEL);
    public static final boolean IS_MIFOUR_CDMA = IS_MIFOUR &&
            "CDMA".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MITWO_TDSCDMA = IS_MITWO &&
            "TD".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MITHREE_TDSCDMA = IS_MITHREE &&
            "TD".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CM = IS_MIFOUR &&
            "LTE-CMCC".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CU = IS_MIFOUR &&
            "LTE-CU".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CT = IS_MIFOUR &&
            "LTE-CT".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_INDIA = IS_MIFOUR &&
            "LTE-India".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_SEASA = IS_MIFOUR &&
            "LTE-SEAsa".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_HONGMI2_TDSCDMA = "HM2013022".equals(DEVICE);

    public static final boolean IS_A4 = "scorpio".equals(DEVICE);
    public static final boolean IS_C1 = "sagit".equals(DEVICE);
    public static final boolean IS_J18 = "cetus".equals(DEVICE);
    public static final boolean IS_L18 = "zizhan".equals(DEVICE);
    public static final boolean IS_M18 = "babylon".equals(DEVICE);
    public static final boolean IS_K9E = "zijin".equals(DEVICE);


    /**
     * Codenames checked one by one by isSupportHoverState, compared with DEVICE using equals.
     */
    public static final String[] hoverList = {
            "babylon",
    };

    /**
     * IS_FOLD, IS_PAD and IS_CAR must stay above the flags built from them. Each detector returns
     * false when its lookup throws.
     */
    public static final boolean IS_FOLD = isFold();
    public static final boolean IS_PAD = isPad();
    public static final boolean IS_CAR = isCar();
    /**
     * Car builds count as tablets, so isPadAndLandspance and other tablet checks also apply to
     * them.
     */
    public static final boolean IS_TABLET = IS_PAD || IS_CAR;
    /**
     * True only when none of the three form-factor detectors matched.
     */
    public static final boolean IS_MOBILE_PHONE = !IS_PAD && !IS_CAR && !IS_FOLD;
    private static boolean isSupportHoverState(){
        for( String hover : hoverList){
            if(DEVICE.equals(hover)){
                return true;
            }
        }
        return false;
    }
    public static final boolean IS_SUPPORT_HOVER_STATE = IS_FOLD;

    /**
     * The CDMA union counts the LTE-CT variant as well as the plain CDMA modem variants.
     */
    public static final boolean IS_CDMA = IS_MIONE_CDMA || IS_MITWO_CDMA
            || IS_MITHREE_CDMA || IS_MIFOUR_CDMA || IS_MIFOUR_LTE_CT;

    public static final boolean IS_TDS_CDMA = IS_MITHREE_TDSCDMA || IS_HONGMI2_TDSCDMA || IS_MITWO_TDSCDMA;

    /**
     * The three carrier flags read the same property, so at most one of them can be true.
     */
    public static final boolean IS_CU_CUSTOMIZATION = "cu".equals(WLReflect.getSystemProperties("ro.carrier.name"));

    public static final boolean IS_CM_CUSTOMIZATION = "cm".equals(WLReflect.getSystemProperties("ro.carrier.name"));

    public static final boolean IS_CT_CUSTOMIZATION = "ct".equals(WLReflect.getSystemProperties("ro.carrier.name"));

    /**
     * The emptiness check runs first, so an empty or null INCREMENTAL yields false before matches
     * is called.
     */
    public static final boolean IS_DEVELOPMENT_VERSION =
            !TextUtils.isEmpty(android.os.Build.VERSION.INCREMENTAL)
                    && android.os.Build.VERSION.INCREMENTAL.matches(REGULAR_EXPRESSION_FOR_DEVELOPMENT);

    /**
     * A "user" build counts as stable only when its incremental version isn't in development form.
     * Other build types are neither stable nor development unless the regex matches.
     */
    public static final boolean IS_STABLE_VERSION = "user".equals(TYPE) && !IS_DEVELOPMENT_VERSION;

    /**
     * True when either of the two flags above is true.
     */
    public static final boolean IS_OFFICIAL_VERSION = IS_DEVELOPMENT_VERSION || IS_STABLE_VERSION;

    /**
     * The empty-string fallback lets endsWith run even when the property is missing.
     */
    public static final boolean IS_ALPHA_BUILD = WLReflect.getSystemProperties("ro.product.mod_device", "").endsWith("_alpha");

    public static final boolean IS_CTA_BUILD = "1".equals(WLReflect.getSystemProperties("ro.miui.cta"));

    public static final boolean IS_CM_CUSTOMIZATION_TEST = "cm".equals(WLReflect.getSystemProperties("ro.cust.test"));

    public static final boolean IS_CU_CUSTOMIZATION_TEST = "cu".equals(WLReflect.getSystemProperties("ro.cust.test"));

    /**
     * Passes true as the fallback value for this feature property.
     */
    public static final boolean FEATURE_WHOLE_ANIM = WLReflect.getSystemPropertiesBoolean("ro.sys.ft_whole_anim", true);

    /**
     * Any HARDWARE starting with "qcom" counts, plus a fixed set of devices listed by flag or
     * codename.
     */
    public static final boolean IS_QUALCOMM = HARDWARE.startsWith("qcom") || IS_MIONE || IS_MI1S
            || IS_MITWO || "cancro".equals(DEVICE) || IS_MI2A || IS_MIFOUR || IS_MIFIVE
            || IS_HONGMI_TWO_A || IS_HONGMI_THREE_LTE;

    /**
     * Matches "pisces" directly, so it can be true on a device that also sets IS_MITHREE.
     */
    public static final boolean IS_NVIDIA = "pisces".equals(DEVICE) || IS_MIPAD;

    public static final boolean IS_MEDIATEK = HARDWARE.startsWith("mt") || "HM2013022".equals(DEVICE)
            || "HM2013023".equals(DEVICE) || IS_HONGMI_TWO_S || IS_HONGMI_TWOS_LTE_MTK || IS_HONGMI_THREE;

    public static final boolean IS_LEADCORE = HARDWARE.startsWith("leadcore") || IS_HONGMI_TWOX_LC;

    public static final boolean IS_SUPPORT_DOLBY_DAX = WLReflect.getSystemProperties("ro.vendor.audio.dolby.dax.support", "false").equals("true");

    public static final boolean IS_SUPPORT_DOLBY_VISION = WLReflect.getSystemProperties("ro.vendor.audio.dolby.vision.support", "false").equals("true");

    /**
     * Must stay below the four vendor flags. getChipAbbr reads them, and they would still be false
     * if this line ran first.
     */
    public static final String CHIP_ABBR = getChipAbbr();

    public static String REGION = "empty";
    /**
     * Each region flag reads ro.miui.region once at class load through checkRegion. The comparison
     * ignores case, so "tw" also sets IS_TW_BUILD.
     */
    public static boolean IS_TW_BUILD = checkRegion("TW");
    public static boolean IS_HK_BUILD = checkRegion("HK");
    public static boolean IS_SG_BUILD = checkRegion("SG");
    public static boolean IS_MY_BUILD = checkRegion("MY");
    public static boolean IS_PH_BUILD = checkRegion("PH");
    public static boolean IS_ID_BUILD = checkRegion("ID");
    public static boolean IS_IN_BUILD = checkRegion("IN");
    public static boolean IS_TH_BUILD = checkRegion("TH");
    /**
     * Has to come before USERDATA_IMAGE_VERSION_CODE, because getUserdataImageVersionCode reads
     * it.
     */
    public static final boolean IS_INTERNATIONAL_BUILD = WLReflect.getSystemProperties("ro.product.mod_device", "").endsWith("_global");

    public static final String USERDATA_IMAGE_VERSION_CODE = getUserdataImageVersionCode();

    public static boolean IS_C3E = "pine".equals(DEVICE);

    /**
     * Uses the default locale at class load, so a later locale change is not reflected.
     */
    public static final boolean IS_RTL = isRTL();

    /**
     * Checks in a fixed priority order (qc, nv, mt, lc) and returns the first vendor flag that
     * matches. A device that matches two vendor flags gets the earlier abbreviation.
     */
    public static String getChipAbbr() {
        if (IS_QUALCOMM) {
            // The two "taurus" codenames pass the vendor check but still get null instead of "qc".
            return "taurus".equals(DEVICE) || "taurus_td".equals(DEVICE) ? null : "qc";
        } else {
            if (IS_NVIDIA) {
                return "nv";
            } else if (IS_MEDIATEK) {
                return "mt";
            } else if (IS_LEADCORE) {
                return "lc";
            } else {
                return null;
            }
        }
    }

    /**
     * Reads the property again on every call, unlike the cached region flags.
     */
    public static String getRegion() {
        return WLReflect.getSystemProperties("ro.miui.region");
    }

    public static boolean checkRegion(String region) {
        return getRegion().equalsIgnoreCase(region);
    }

    /**
     * Car is tested before pad, so a device that sets both flags gets "4". Anything that is
     * neither gets "1".
     */
    public static String getDevType() {
        return IS_CAR ? "4" : IS_PAD ? "2" : "1";
    }

    private static boolean hasMsm8660Property() {
        String soc = WLReflect.getSystemProperties("ro.soc.name");
        // Matches either of two exact SoC names.
        return "msm8660".equals(soc) || "unkown".equals(soc);
    }

    //以下是某些处理的辅助函数
    public static boolean hasCameraFlash(Context context) {
        // The two excluded devices return false before the PackageManager is queried, so context
        // is only used for the other devices.
        return !(IS_N7 || IS_MIPAD)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    //长辈模式
    public static final String USER_MODE = "persist.sys.user_mode";
    /**
     * Values stored in the user-mode property. getUserMode falls back to the normal value.
     */
    public static final int USER_MODE_NORMAL = 0;
    public static final int USER_MODE_ELDER = 1;

    /**
     * 可用于判断当前是否为长辈模式
     */
    public static int getUserMode() {
        // Reads the property live, so it shows a value written by setUserMode even before the
        // reboot.
        return WLReflect.getSystemPropertiesInt(USER_MODE, USER_MODE_NORMAL);
    }

    public static void setUserMode(Context context, int mode) {
        // Writes the mode as a decimal string, for example "1" for elder mode.
        WLReflect.setSystemProperties(USER_MODE, Integer.toString(mode));
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Reboots right after writing, so the new mode is applied by the restarted system. A null
        // reason passes no reboot reason.
        powerManager.reboot(null);
    }

    /**
     * 返回定制版本变体，国内版默认 cn，国际版默认 hk
     */
    public static String getCustVariant() {
        // The property value wins when present. The fallback is "cn" for domestic builds and "hk"
        // for international ones.
        return !IS_INTERNATIONAL_BUILD ?
                WLReflect.getSystemProperties("ro.miui.cust_variant", "cn") :
                WLReflect.getSystemProperties("ro.miui.cust_variant", "hk");
    }

    /**
     * @return 版本号(地区_运营商)，无版本号时返回 Unavailable
     */
    private static String getUserdataImageVersionCode() {
        // An empty-string fallback lets a missing property and an empty one take the same
        // "Unavailable" path.
        String versionCode = WLReflect.getSystemProperties("ro.miui.userdata_version", "");

        if ("".equals(versionCode)) {
            return "Unavailable";
        }

        // The region label depends only on IS_INTERNATIONAL_BUILD, not on the ro.miui.region
        // flags.
        String region = BuildV9.IS_INTERNATIONAL_BUILD ? "global" : "cn";
        String carrier = WLReflect.getSystemProperties("ro.carrier.name", "");
        // The underscore is added only when a carrier is present, so no trailing separator is
        // produced.
        if (!"".equals(carrier)) {
            carrier = "_" + carrier;
        }
        // Example: version "1.2" on a domestic build gives "1.2(cn_cm)" with carrier "cm" and
        // "1.2(cn)" with no carrier.
        return String.format("%s(%s%s)", versionCode, region, carrier);
    }

    //判断是否支持8k视频判断
    public static boolean isSupport8KVideo() {
        // True only for the devices listed here. Everything is read from cached flags, with no
        // property lookups.
        return IS_K1 || IS_J2S || IS_K40_Pro || IS_K40 || IS_K8 || IS_XIAOMI_K2 || IS_F1 ||
                IS_F11 || IS_F1X || IS_J1_CMI || IS_J11_LMI || IS_J11_LMIPRO || IS_J11_LMIIN
                || IS_J2_UMI || IS_XIAOMI_SHARK_SKYWALKER || IS_J1S;
    }

    //判断是否支持4k Quality的判断
    public static boolean isSupport4KVideoQulity() {
        // Every device except the one flagged here reports support.
        return !IS_J7A;
    }
    //判断是否是平板
    private static boolean isPad() {
        try {
            // SystemProperties isn't public API, so it is looked up by reflection. Any reflective
            // failure ends in the catch block and gives false.
            Class<?> SysClass = Class.forName("android.os.SystemProperties");

            Method getStringMethod = SysClass.getMethod("get", new Class[]{String.class});
            String deviceType = (String) getStringMethod.invoke(null, "ro.build.characteristics");
            // A substring test, so a characteristics value such as "tablet,nosdcard" still counts
            // as a tablet.
            return deviceType.contains("tablet");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isCar() {
        try {
            // Detects car builds from the flavor constant in the app's own build config. If that
            // class or field is absent, the exception leads to false.
            Class clazz = Class.forName("com.miui.video.BuildConfig");
            Field field = clazz.getField("FLAVOR_platform");
            // For a static field the object argument of Field.get is ignored, so passing the Class
            // object works.
            String platform = (String) field.get(clazz);
            return platform.contains("mivideocar");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPadAndLandspance() {
        // Landscape here means a default rotation of 90 or 270 degrees. Portrait values 0 and 180
        // give false, as does any non-tablet device.
        return IS_TABLET && (ScreenUtils.getDefScreenRotation() == 90 ||
                ScreenUtils.getDefScreenRotation() == 270);
    }

    private static boolean isFold() {
        try {
            Class<?> SysClass = Class.forName("android.os.SystemProperties");
            // Calls getInt with 0 as the fallback, so a missing property reads as not foldable.
            Method getStringMethod = SysClass.getMethod("getInt", new Class[]{String.class, int.class});
            int deviceType = (int) getStringMethod.invoke(null, "persist.sys.muiltdisplay_type", 0);
            // Only the type value 2 counts as a fold. Values 0, 1 or others give false.
            return deviceType == 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isRTL() {
        // Compares the locale's layout direction with the View RTL constant, so right-to-left
        // locales give true.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                View.LAYOUT_DIRECTION_RTL;
    }
}
