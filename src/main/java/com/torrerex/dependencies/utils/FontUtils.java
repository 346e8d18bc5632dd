/*
 * Picks and applies typefaces for text views and paints, based on the MIUI version and the API
 * level. On MIUI 11+ with API 26+, getTypeface creates system font families by name and caches
 * them. Otherwise it falls back to the platform default typeface, made bold or not according to
 * the weight name. The createText*Typeface methods and setDinBold each build one typeface lazily
 * into a static volatile field and then keep returning that same instance. The style name
 * constants serve both as family names for Typeface.create and as the keys of the bold-or-normal
 * check.
 */
package com.torrerex.dependencies.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import com.torrerex.dependencies.miui.WLReflect;

import java.util.HashMap;

public class FontUtils {

    private static final String TAG = "FontUtils";

    private static final String TTF_MIUI10 = "/system/fonts/Miui-Light.ttf";
    /**
     * Path read through WLReflect from the ro.miui.ui.font.mi_font_path property, with the given
     * path as the default argument. It is evaluated once at class load and used only by the
     * createText*Typeface methods on MIUI 11+ below API 26.
     */
    private static final String TTF_MIUI11 = WLReflect.getSystemProperties("ro.miui.ui.font.mi_font_path","system/fonts/MiLanProVF.ttf");

    public static String MIPRO_THIN = "mipro-thin";
    public static String MIPRO_EXTRALIGHT = "mipro-extralight";
    public static String MIPRO_LIGHT = "mipro-light";
    public static String MIPRO_NORMAL = "mipro-normal";
    public static String MIPRO_REGULAR = "mipro-regular";
    public static String MIPRO_MEDIUM= "mipro-medium";
    public static String MIPRO_DEMIBOLD = "mipro-demibold";
    public static String MIPRO_SEMIBOLD= "mipro-semibold";
    public static String MIPRO_BOLD = "mipro-bold";
    public static String MIPRO_HEAVY = "mipro-heavy";

    /**
     * Maps a family name to its created typeface. Only getTypeface fills it, only on its MIUI 11+
     * / API 26+ path, and entries are never removed.
     */
    private static HashMap<String,Typeface> mTypeFaceMap = new HashMap<>(10);

    public static int TYPE_SHADOW_NONE = 0;
    public static int TYPE_SHADOW_TITLE = 1;
    public static int TYPE_SHADOW_SUBTITLE = 2;

    public static void setTypeface(TextView view,String fontStyle) {
        if(view == null){
            return ;
        }
        view.setTypeface(FontUtils.getTypeface(fontStyle));
    }

    public static void setTypeface(Paint pain,String fontStyle) {
        if(pain == null){
            return ;
        }
        pain.setTypeface(FontUtils.getTypeface(fontStyle));
    }

    public static Typeface getTypeface(String fontStyle){
        Typeface typeface = null;
        // Both checks must pass to reach the family lookup, so MIUI 10 on API 28 still gets the
        // default-typeface fallback.
        if(MiuiUtils.getMIUIVersionInt() <= 10 || Build.VERSION.SDK_INT < 26){
            typeface = getTypefaceBelow11(fontStyle);
        }else{
            try{
                typeface = mTypeFaceMap.get(fontStyle);
                if(typeface == null){
                    // A cache miss creates the family by name and stores it, so later calls with
                    // the same name reuse the same instance.
                    typeface = Typeface.create(fontStyle, Typeface.NORMAL);
                    mTypeFaceMap.put(fontStyle,typeface);
                }
                // Guards the case where create yielded null: the null was already cached, so every
                // later call for this name repeats the create and lands here.
                if (typeface == null){
                    typeface = getTypefaceBelow11(fontStyle);
                }
            }catch (Exception e){
                // Any exception from the lookup or the creation also degrades to the fallback
                // instead of propagating to the caller.
                typeface = getTypefaceBelow11(fontStyle);
            }
        }
        return  typeface;
    }

    private static Typeface getTypefaceBelow11(String fontStyle){
        return checkStyle(fontStyle) == 1 ?  Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.DEFAULT;
    }

    private static int checkStyle(String fontStyle){
        int style = 0;
        if(TxtUtils.equals(fontStyle, new String[]{MIPRO_THIN ,MIPRO_EXTRALIGHT, MIPRO_LIGHT, MIPRO_NORMAL,MIPRO_REGULAR })){
            style = Typeface.NORMAL ;
        }else {
            style = Typeface.BOLD ;
        }
        return  style ;
    }

    public static void setFontShadowLayer(TextView view,int type){
        //  ignore
    }

    private static final String VARIATION_SETTINGS_REGULAR = "'wght' " + 340;
    private static volatile Typeface sRegularTypeface;

    public static Typeface createTextRegularTypeface() {
        // If creation throws, the field stays null and the error is only logged, so this call
        // returns null and the next call tries again.
        if (sRegularTypeface == null) {
            try {
                if (!MiuiUtils.isMIUIV11Above()) {
                    sRegularTypeface = Typeface.createFromFile(TTF_MIUI10);
                } else {
                    if(Build.VERSION.SDK_INT >= 26){
                        sRegularTypeface = Typeface.create(MIPRO_REGULAR,Typeface.NORMAL);
                    }else{
                        sRegularTypeface = Typeface.createFromFile(TTF_MIUI11);
                    }
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "createTextRegularTypeface occurs error.\n", e);
            }
        }
        return sRegularTypeface;
    }

    private static final String VARIATION_SETTINGS_NORMAL = "'wght' " + 305;
    private static volatile Typeface sMediumTypeface;
    private static volatile Typeface sNormalTypeface;

    public static Typeface createTextNormalTypeface() {
        if (sNormalTypeface == null) {
            try {
                if (!MiuiUtils.isMIUIV11Above()) {
                    sNormalTypeface = Typeface.createFromFile(TTF_MIUI10);
                } else {
                    if(Build.VERSION.SDK_INT >= 26){
                        sNormalTypeface = Typeface.create(MIPRO_NORMAL,Typeface.NORMAL);
                    }else{
                        sNormalTypeface = Typeface.createFromFile(TTF_MIUI11);
                    }
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "createTextRegularTypeface occurs error.\n", e);
            }
        }
        return sNormalTypeface;
    }

    private static final String VARIATION_SETTINGS_MEDIUM = "'wght' " + 400;

    public static Typeface createTextMediumTypeface() {
        if (sMediumTypeface == null) {
            try {
                if (!MiuiUtils.isMIUIV11Above()) {
                    sMediumTypeface = Typeface.createFromFile(TTF_MIUI10);
                } else {
                    if(Build.VERSION.SDK_INT >= 26){
                        sMediumTypeface = Typeface.create(MIPRO_MEDIUM,Typeface.NORMAL);
                    }else{
                        sMediumTypeface = Typeface.createFromFile(TTF_MIUI11);
                    }
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "createTextRegularTypeface occurs error.\n", e);
            }
        }
        return sMediumTypeface;
    }

    private static volatile Typeface mDinBold;

    public static void setDinBold(TextView mTvPrice) {
        if (mDinBold == null) {
            // Loaded once from the assets of the first view passed in and then shared for every
            // later view. The view must be non-null because it is dereferenced here.
            mDinBold = Typeface.createFromAsset(mTvPrice.getContext().getAssets(), "fonts/DIN_Bold.otf");
        }
        mTvPrice.setTypeface(mDinBold);
    }
}
