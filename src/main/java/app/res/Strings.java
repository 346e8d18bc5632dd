/*
 * Collects int handles as static fields on an abstract class, so they are read through the class
 * without any instance. The values rise strictly from top to bottom, so every field here is
 * distinct, but the sequence has gaps. Because the fields are not final, they are not compile-time
 * constants. A switch cannot use them as case labels, and code that reassigns one changes what
 * every later reader sees.
 */
package app.res;

public abstract class Strings {
    /**
     * Example of a gap: app_name is 2131886177 and the next field is 2131886194, which is 17
     * higher. A caller cannot reach a neighbouring entry by adding one to a value.
     */
    public static int app_name = 2131886177;
    public static int cancel_account_fragment_content_1 = 2131886194;
    /**
     * Value order follows the sorted text of the names, not the number inside them. content_10 is
     * 2131886195, which places it between content_1 (2131886194) and content_2 (2131886196).
     */
    public static int cancel_account_fragment_content_10 = 2131886195;
    public static int cancel_account_fragment_content_2 = 2131886196;
    public static int cancel_account_fragment_content_3 = 2131886197;
    public static int cancel_account_fragment_content_4 = 2131886198;
    public static int cancel_account_fragment_content_5 = 2131886199;
    public static int cancel_account_fragment_content_6 = 2131886200;
    public static int cancel_account_fragment_content_7 = 2131886201;
    public static int cancel_account_fragment_content_8 = 2131886202;
    public static int cancel_account_fragment_content_9 = 2131886203;
    public static int cancel_account_fragment_title = 2131886204;
    /**
     * The values skip again here: clear_cache_success is 2131886208, four above
     * cancel_account_fragment_title at 2131886204.
     */
    public static int clear_cache_success = 2131886208;
    public static int collect = 2131886212;
    public static int comment_hint = 2131886213;
    public static int community_convention = 2131886214;
    public static int community_convention_head = 2131886215;
    public static int copy_link_success = 2131886216;
    public static int double_click_to_quit_app = 2131886220;
    /**
     * From 2131886220 the next value jumps 16 to 2131886236, then runs consecutively to
     * 2131886239.
     */
    public static int has_cancelled = 2131886236;
    public static int has_cancelled_like = 2131886237;
    public static int has_logout = 2131886238;
    public static int has_not_take_photo = 2131886239;
    public static int hint_no_network = 2131886241;
    public static int like_successfully = 2131886262;
    public static int login_guide_comment = 2131886263;
    public static int login_guide_download = 2131886264;
    public static int login_guide_follow = 2131886265;
    public static int login_guide_like = 2131886266;
    /**
     * modify_failed (2131886363) and need_camera_permission (2131886427) sit after the two widest
     * gaps in the file, 97 and 64 above their predecessors.
     */
    public static int modify_failed = 2131886363;
    public static int need_camera_permission = 2131886427;
    public static int nickname_can_not_be_empty = 2131886428;
    /**
     * From play_lock_2x_speed at 2131886435 through privacy_withdraw_agree at 2131886448, the
     * values form one unbroken run of fourteen.
     */
    public static int play_lock_2x_speed = 2131886435;
    public static int play_screen_clear = 2131886436;
    public static int play_speed_switch_to_0_75x = 2131886437;
    public static int play_speed_switch_to_1_1x = 2131886438;
    public static int play_speed_switch_to_1_25x = 2131886439;
    public static int play_speed_switch_to_1_5x = 2131886440;
    /**
     * This entry (2131886441) follows the 1_5x entry (2131886440). The numeric order of these
     * values therefore does not follow the figures written in the names.
     */
    public static int play_speed_switch_to_1x = 2131886441;
    public static int play_speed_switch_to_2x = 2131886442;
    public static int play_speed_switch_to_3x = 2131886443;
    public static int privacy_account_cancel = 2131886444;
    public static int privacy_policy = 2131886445;
    public static int privacy_policy_text = 2131886446;
    public static int privacy_user_agreement = 2131886447;
    public static int privacy_withdraw_agree = 2131886448;
    public static int record_filing_code = 2131886460;
    public static int record_filing_no = 2131886461;
    public static int refresh_failed = 2131886462;
    public static int series_offline = 2131886468;
    public static int setting_cancel_account = 2131886469;
    public static int setting_clear_cache = 2131886470;
    public static int setting_help_feedback = 2131886471;
    public static int setting_legal_doc = 2131886472;
    public static int setting_logout = 2131886473;
    public static int setting_msg_push = 2131886474;
    public static int setting_permission = 2131886475;
    public static int setting_privacy = 2131886476;
    public static int setting_teen_mode = 2131886477;
    /**
     * From text_86 at 2131886489 to text_wait_resend at 2131886573, each value is one more than
     * the one before, 85 fields in all.
     */
    public static int text_86 = 2131886489;
    public static int text_account_login_failed = 2131886490;
    public static int text_agree_login = 2131886491;
    public static int text_app_icon = 2131886492;
    public static int text_app_name = 2131886493;
    public static int text_cancel = 2131886494;
    public static int text_cancel_account_success = 2131886495;
    public static int text_change = 2131886496;
    public static int text_change_a_batch = 2131886497;
    public static int text_change_your_profile_picture = 2131886498;
    public static int text_check_login = 2131886499;
    public static int text_comment_evaluate_description = 2131886500;
    public static int text_comment_evaluate_high = 2131886501;
    public static int text_comment_evaluate_low = 2131886502;
    public static int text_comment_evaluate_mid = 2131886503;
    public static int text_comment_evaluate_more = 2131886504;
    public static int text_comment_evaluate_tint = 2131886505;
    public static int text_comment_evaluate_title = 2131886506;
    public static int text_complete = 2131886507;
    public static int text_complete_personal_information = 2131886508;
    public static int text_deleteall = 2131886509;
    public static int text_dialog_content = 2131886510;
    public static int text_dialog_delete_content = 2131886511;
    public static int text_dialog_delete_title = 2131886512;
    public static int text_dialog_title = 2131886513;
    /**
     * These three names differ only in 10, 20 and 30, yet they hold the adjacent values 2131886514
     * to 2131886516. The digits in a name play no part in its value.
     */
    public static int text_enter_up_to_10_characters = 2131886514;
    public static int text_enter_up_to_20_characters = 2131886515;
    public static int text_enter_up_to_30_characters = 2131886516;
    public static int text_error_phonenumber = 2131886517;
    public static int text_error_request = 2131886518;
    public static int text_female = 2131886519;
    public static int text_filter_title = 2131886520;
    public static int text_gender = 2131886521;
    public static int text_get_more_accurate_recommendations = 2131886522;
    public static int text_hotcount_icon = 2131886523;
    public static int text_input_11_number = 2131886524;
    public static int text_input_code = 2131886525;
    public static int text_input_code_sub = 2131886526;
    public static int text_introduce_yourself = 2131886527;
    public static int text_last_viewed = 2131886528;
    public static int text_loaddata_done = 2131886529;
    public static int text_login_action = 2131886530;
    public static int text_login_hint = 2131886531;
    public static int text_login_hint2 = 2131886532;
    public static int text_login_hint_sub = 2131886533;
    public static int text_login_wechat = 2131886534;
    public static int text_login_with_other_mobile_phone_numbers = 2131886535;
    public static int text_male = 2131886536;
    public static int text_new_adjust_content_preferences = 2131886537;
    public static int text_nick_name = 2131886538;
    public static int text_not_agree = 2131886539;
    public static int text_not_login = 2131886540;
    public static int text_not_selected = 2131886541;
    public static int text_not_set = 2131886542;
    public static int text_photograph = 2131886543;
    public static int text_play_error = 2131886544;
    public static int text_play_error_desc = 2131886545;
    public static int text_playcount_icon = 2131886546;
    public static int text_privacy = 2131886547;
    public static int text_privacy_content = 2131886548;
    public static int text_privacy_title = 2131886549;
    public static int text_promote_code = 2131886550;
    public static int text_promote_hint = 2131886551;
    public static int text_promote_people = 2131886552;
    public static int text_relevant_content_will_be_recommended = 2131886553;
    public static int text_resend = 2131886554;
    public static int text_save = 2131886555;
    public static int text_search = 2131886556;
    public static int text_search_history = 2131886557;
    public static int text_search_hotlist = 2131886558;
    public static int text_search_more = 2131886559;
    public static int text_select_from_album = 2131886560;
    public static int text_select_gender = 2131886561;
    public static int text_select_photo_error = 2131886562;
    public static int text_select_the_type_of_interest = 2131886563;
    public static int text_sign = 2131886564;
    public static int text_submit = 2131886565;
    public static int text_success_send = 2131886566;
    public static int text_swipe_up_to_continue_watching = 2131886567;
    public static int text_to_login = 2131886568;
    public static int text_unlock_more_info = 2131886569;
    public static int text_unwilling_to_disclose = 2131886570;
    public static int text_url_comment_evaluate = 2131886571;
    public static int text_userinfo_title = 2131886572;
    public static int text_wait_resend = 2131886573;
    /**
     * The consecutive run breaks here: user_agreement is 2131886576, three above text_wait_resend.
     * The last two fields resume at 2131886581.
     */
    public static int user_agreement = 2131886576;
    public static int user_logoff = 2131886577;
    public static int view_collect = 2131886578;
    public static int withdraw_privacy_failed = 2131886581;
    public static int withdraw_privacy_success = 2131886582;
}
