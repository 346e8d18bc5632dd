/*
 * Holds named int ids for drawables as public static fields with no methods or instance state,
 * read by other code as DrawableRes2.<name>. The fields are not final, so their values are read at
 * run time and an assignment anywhere is seen by every later reader. Names are in byte-wise order
 * with ids strictly rising, and every id here, from 2131165488 up, is above the largest id in
 * ColorRes, 2131035502, so no value appears in both tables.
 */
package app.common.res;

/**
 * Drawable resource ids.
 */
public abstract class DrawableRes2 {
    public static int bg_account_alert_btn = 2131165488;
    public static int bg_ad_back_button = 2131165489;
    public static int bg_ad_back_button_weishi = 2131165490;
    public static int bg_default_confirm_shortcut = 2131165495;
    public static int bg_default_confirm_shortcut_center = 2131165496;
    public static int bg_detail_heat = 2131165497;
    public static int bg_migu_back = 2131165506;
    public static int bg_migu_back_14 = 2131165507;
    public static int bg_migu_back_living = 2131165508;
    public static int bg_migu_blue = 2131165509;
    public static int bg_migu_clip_tem = 2131165510;
    public static int bg_migu_reserve_button = 2131165511;
    public static int bg_migu_score_pad_adapt = 2131165512;
    public static int bg_migu_single_match = 2131165513;
    public static int bg_migu_single_match_car_or_pad = 2131165514;
    public static int bg_migu_vip_bag = 2131165515;
    public static int bg_subscribe = 2131165550;
    public static int bg_subscribe_pad = 2131165551;
    public static int bg_subscribe_pad_adapt = 2131165552;
    public static int bg_subscribe_v2 = 2131165553;
    /**
     * bg_subscribed_pad_adapt follows all bg_subscribe_ names because '_' (0x5F) sorts below 'd'
     * (0x64), which keeps its id, 2131165554, above bg_subscribe_v2 at 2131165553.
     */
    public static int bg_subscribed_pad_adapt = 2131165554;
    public static int bg_tag_title = 2131165555;
    public static int bg_tag_title_pad = 2131165556;
    public static int bg_task_float_bottom = 2131165557;
    public static int bg_unsubscribe = 2131165558;
    public static int bg_unsubscribe_gray = 2131165559;
    public static int black_right_arrow = 2131165564;
    public static int black_right_arrow_resized = 2131165565;
    public static int c_background_mine_taopianpian = 2131165584;
    public static int com_left_btn_bg = 2131165601;
    public static int com_right_btn_bg = 2131165602;
    public static int comment_list_loading = 2131165610;
    public static int corner_bac = 2131165615;
    public static int cta_btn_bg_normal = 2131165616;
    public static int cta_btn_bg_ok_normal = 2131165617;
    public static int cta_btn_bg_ok_pressed = 2131165618;
    public static int cta_btn_bg_pressed = 2131165619;
    public static int cta_btn_ok_selector = 2131165620;
    public static int cta_btn_selector = 2131165621;
    public static int custom_toast_bg = 2131165622;
    public static int d_1 = 2131165623;
    public static int dialog_ok_btn_bg = 2131165636;
    public static int dialog_ok_btn_bg_iqy = 2131165637;
    public static int dialog_ok_btn_bg_mgo = 2131165638;
    public static int dot_background = 2131165640;
    public static int gray_default = 2131165648;
    public static int ic_arrow_right = 2131165669;
    public static int ic_arrow_up_down = 2131165671;
    public static int ic_btn_retry = 2131165684;
    public static int ic_button_bg_choice_match = 2131165685;
    public static int ic_item_bg_choice_match = 2131165800;
    /**
     * The _car_or_pad variants are separate entries placed right after their base names, as with
     * ic_item_bg_choice_match at 2131165800 and ic_item_bg_choice_match_car_or_pad at 2131165801.
     */
    public static int ic_item_bg_choice_match_car_or_pad = 2131165801;
    public static int ic_launcher = 2131165810;
    public static int ic_list_loadingbar = 2131165816;
    public static int ic_login_fail = 2131165817;
    public static int ic_login_loading = 2131165818;
    public static int ic_no_data = 2131165841;
    public static int ic_preference_arrow_right = 2131165867;
    public static int ic_settings_unchecked_1 = 2131165919;
    public static int ic_subscribe_dark_pad_adapt = 2131165933;
    public static int ic_tab_migu_rank = 2131165937;
    public static int ic_tab_migu_rank_p = 2131165938;
    public static int ic_tab_mine = 2131165939;
    public static int ic_tab_mine_mgo = 2131165940;
    public static int ic_tab_mine_mgo_p = 2131165941;
    /**
     * ic_tab_mine at 2131165939 and ic_tab_mine_p at 2131165942 are not adjacent, because other
     * names sharing the ic_tab_mine_ prefix sort between them; a base name and its _p form cannot
     * be assumed to differ by one.
     */
    public static int ic_tab_mine_p = 2131165942;
    public static int indicator_bg_bottom = 2131166013;
    public static int indicator_bg_top = 2131166014;
    public static int left_btn_shape_bg_default = 2131166025;
    public static int left_btn_shape_bg_selected = 2131166026;
    public static int pip_permission_dialog_btn_bg = 2131166113;
    public static int pip_permission_dialog_btn_bg_blue = 2131166114;
    public static int player_loading_slogan = 2131166135;
    public static int progress_bar_ct = 2131166142;
    public static int progress_bar_ct_iqy = 2131166143;
    public static int progress_bar_ct_mgo = 2131166144;
    public static int rect_banner_point_selected_bg = 2131166154;
    public static int right_btn_shape_bg_default = 2131166158;
    public static int right_btn_shape_bg_selected = 2131166159;
    public static int rotate_login_loadingbar = 2131166160;
    /**
     * rounded_corner at 2131166161 and corner_bac at 2131165615 share a word but are unrelated
     * ids; only the exact field name identifies an entry.
     */
    public static int rounded_corner = 2131166161;
    public static int setting_left_btn_black = 2131166168;
    public static int setting_left_btn_white = 2131166169;
    public static int setting_right_btn_black = 2131166170;
    public static int setting_right_btn_white = 2131166171;
    public static int short_aigc_bg = 2131166184;
    public static int short_aigc_left_img = 2131166185;
    public static int short_aigc_left_night_bg = 2131166186;
    public static int short_aigc_left_night_img = 2131166187;
    public static int ui_detail_load_err_btn_bg = 2131166206;
    public static int white_right_arrow = 2131166242;
    public static int worm_dot_background = 2131166250;
    /**
     * worm_dot_stroke_background is the last and largest id, 2131166251; an entry added after it
     * in name order needs a larger id to keep the rising order.
     */
    public static int worm_dot_stroke_background = 2131166251;
}
