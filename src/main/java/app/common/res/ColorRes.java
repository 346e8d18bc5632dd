/*
 * Holds a flat table of named int ids, one public static field per entry, that other code reads by
 * name as ColorRes.<name>; nothing here computes, checks or resolves an id. There are no methods
 * and no instance state, and the abstract modifier only stops direct construction with new
 * ColorRes(). None of the fields is final, so every read fetches the field's current value at run
 * time, and an assignment from any class is seen by all later readers. Entries are kept in
 * byte-wise (ASCII) name order, and going down that order the ids strictly increase, though not
 * always by one.
 */
package app.common.res;

/**
 * Color resource ids.
 */
public abstract class ColorRes {
    /**
     * Because these fields are not final they are not constant expressions: they cannot serve as
     * switch case labels or annotation values, and a caller that needs a fixed id has to copy the
     * value at the moment it reads it.
     */
    public static int app_btn_red = 2131034141;
    public static int app_update_dialog_text_color = 2131034142;
    /**
     * Ids need not be consecutive: app_update_dialog_text_color is 2131034142 and basic_tab_line
     * is 2131034147, a step of 5, while the two entries above differ by 1; only the rising order
     * holds across the whole table.
     */
    public static int basic_tab_line = 2131034147;
    public static int bg_white_black = 2131034148;
    /**
     * Names that read alike are still separate entries with separate ids: black is 2131034149,
     * c_black 2131034251, common_black 2131034599 and personal_black 2131035362, so using one name
     * in place of another compiles and silently yields a different id.
     */
    public static int black = 2131034149;
    public static int black_03_transparent = 2131034150;
    public static int black_04_transparent = 2131034151;
    public static int black_05_transparent = 2131034152;
    public static int black_06_transparent = 2131034153;
    public static int black_07_transparent = 2131034154;
    /**
     * Name order goes character by character, not by number: black_07_transparent comes before
     * black_0_transparent because at the eighth character '7' (0x37) sorts below '_' (0x5F).
     */
    public static int black_0_transparent = 2131034155;
    /**
     * Byte-wise order also puts black_100_transparent before black_10_transparent: at the ninth
     * character '0' (0x30) is below '_', and the ids follow suit, 2131034156 then 2131034157.
     */
    public static int black_100_transparent = 2131034156;
    public static int black_10_transparent = 2131034157;
    public static int black_15_transparent = 2131034158;
    public static int black_20_transparent = 2131034159;
    public static int black_25_transparent = 2131034160;
    public static int black_30_transparent = 2131034161;
    public static int black_35_transparent = 2131034162;
    public static int black_40_transparent = 2131034163;
    public static int black_50_transparent = 2131034164;
    public static int black_60_transparent = 2131034165;
    public static int black_70_transparent = 2131034166;
    public static int black_75_transparent = 2131034167;
    public static int black_80_transparent = 2131034168;
    public static int black_90_transparent = 2131034169;
    public static int blue = 2131034170;
    /**
     * Hex-like digits in names such as c_0084ff are only part of the identifier; each field stores
     * a single int id, so nothing in this table derives a color from a name or checks a name
     * against a value.
     */
    public static int c_0084ff = 2131034179;
    public static int c_0a80ff = 2131034180;
    public static int c_1 = 2131034181;
    /**
     * A name that is a prefix of another sorts first, so c_1 precedes c_108CFF, and letter case in
     * a name is kept exactly as written, since a differently cased spelling would be a different
     * identifier.
     */
    public static int c_108CFF = 2131034182;
    public static int c_2 = 2131034183;
    public static int c_218BFF_0_transparent = 2131034184;
    public static int c_218BFF_15_transparent = 2131034185;
    public static int c_218BFF_20_transparent = 2131034186;
    public static int c_218BFF_88_transparent = 2131034187;
    public static int c_242424 = 2131034188;
    public static int c_3 = 2131034189;
    public static int c_333333 = 2131034190;
    public static int c_3482FF = 2131034191;
    public static int c_383C41 = 2131034192;
    public static int c_4 = 2131034193;
    public static int c_448aff = 2131034194;
    public static int c_5 = 2131034195;
    public static int c_52A4FF_70_transparent = 2131034196;
    public static int c_534946 = 2131034197;
    public static int c_808080 = 2131034198;
    public static int c_9 = 2131034199;
    public static int c_E2E2E2 = 2131034200;
    public static int c_F6A94C = 2131034201;
    public static int c_alpha_10 = 2131034202;
    public static int c_alpha_100 = 2131034203;
    /**
     * c_alpha_10_white_20 lands between c_alpha_100 and c_alpha_20 because sorting compares
     * characters rather than the numbers they spell, and its id, 2131034204, lies between theirs,
     * 2131034203 and 2131034205.
     */
    public static int c_alpha_10_white_20 = 2131034204;
    public static int c_alpha_20 = 2131034205;
    public static int c_alpha_3 = 2131034206;
    public static int c_alpha_30 = 2131034207;
    public static int c_alpha_40 = 2131034208;
    public static int c_alpha_5 = 2131034209;
    public static int c_alpha_50 = 2131034210;
    public static int c_alpha_50_24 = 2131034211;
    public static int c_alpha_5_14 = 2131034212;
    public static int c_alpha_60 = 2131034213;
    public static int c_alpha_70 = 2131034214;
    public static int c_alpha_80 = 2131034215;
    public static int c_alpha_90 = 2131034216;
    public static int c_alpha_author_subscribe = 2131034217;
    public static int c_background = 2131034218;//背景色
    public static int c_bg_0c80ff = 2131034219;
    public static int c_bg_218bff = 2131034220;
    public static int c_bg_3A3234 = 2131034221;
    public static int c_bg_423437 = 2131034222;
    public static int c_bg_B3F6F7F8 = 2131034223;
    public static int c_bg_D9BA87 = 2131034224;
    public static int c_bg_E6F3FF = 2131034225;
    public static int c_bg_E6F3FF_242424 = 2131034226;
    public static int c_bg_ECF5FF = 2131034227;
    public static int c_bg_EEF1F5 = 2131034228;
    public static int c_bg_EFEFEF = 2131034229;
    public static int c_bg_EFF0F4 = 2131034230;
    public static int c_bg_F1F4F7 = 2131034231;
    public static int c_bg_F1F4F7_242424 = 2131034232;
    public static int c_bg_F2EDE3 = 2131034233;
    public static int c_bg_F2F2F2 = 2131034234;
    public static int c_bg_F4F5F7 = 2131034235;
    public static int c_bg_F5F7F8 = 2131034236;
    public static int c_bg_F6F7F8 = 2131034237;
    public static int c_bg_F7F7F7 = 2131034238;
    public static int c_bg_F9FAFC = 2131034239;
    public static int c_bg_FF6141 = 2131034240;
    public static int c_bg_FFD23C = 2131034241;
    public static int c_bg_FFF6E6 = 2131034242;
    public static int c_bg_FFF7E1 = 2131034243;
    /**
     * Uppercase 'F' (0x46) sorts below lowercase 'a' (0x61), so c_bg_FFF7E1 at 2131034243 comes
     * just before c_bg_alpha_7 at 2131034244, and the c_bg_ names starting with a lowercase letter
     * follow it.
     */
    public static int c_bg_alpha_7 = 2131034244;
    public static int c_bg_brown = 2131034245;
    public static int c_bg_brown_playlet = 2131034246;
    public static int c_bg_dialog = 2131034247;
    public static int c_bg_download = 2131034248;
    public static int c_bg_purchase_record_title_bar = 2131034249;
    public static int c_bg_search = 2131034250;
    public static int c_black = 2131034251;
    public static int c_black_0 = 2131034252;
    public static int c_black_10 = 2131034253;
    public static int c_black_14 = 2131034254;
    public static int c_black_15 = 2131034255;
    public static int c_black_20 = 2131034256;
    public static int c_black_3 = 2131034257;
    public static int c_black_30 = 2131034258;
    public static int c_black_4 = 2131034259;
    public static int c_black_40 = 2131034260;
    public static int c_black_5 = 2131034261;
    public static int c_black_50 = 2131034262;
    public static int c_black_60 = 2131034263;
    public static int c_black_65 = 2131034264;
    public static int c_black_66 = 2131034265;
    public static int c_black_7 = 2131034266;
    public static int c_black_70 = 2131034267;
    public static int c_black_75 = 2131034268;
    public static int c_black_80 = 2131034269;
    public static int c_black_90 = 2131034270;
    public static int c_black_97 = 2131034271;
    public static int c_blue = 2131034272;
    public static int c_button_default_color = 2131034273;
    /**
     * Each _v10 name is its own entry with its own id, as with c_button_default_color at
     * 2131034273 and c_button_default_color_v10 at 2131034274; the table holds both forms and
     * leaves the choice between them to callers.
     */
    public static int c_button_default_color_v10 = 2131034274;
    public static int c_button_selected_color = 2131034275;
    public static int c_button_selected_color_v10 = 2131034276;
    public static int c_button_text_color = 2131034277;
    public static int c_button_text_color_v10 = 2131034278;
    public static int c_com_bg_white = 2131034279;
    public static int c_content_color = 2131034280;
    public static int c_content_color_v10 = 2131034281;
    public static int c_cyan = 2131034282;
    public static int c_daynight_black = 2131034283;
    public static int c_dialog_bg = 2131034284;
    /**
     * The three dialog background names carry separate ids, 2131034284, 2131034285 and 2131034286;
     * the _dark entry sits between the plain and _v10 entries only because of name order.
     */
    public static int c_dialog_bg_dark = 2131034285;
    public static int c_dialog_bg_v10 = 2131034286;
    public static int c_dialog_button_background_color = 2131034287;
    public static int c_dialog_button_text_color = 2131034288;
    public static int c_dialog_content = 2131034289;
    public static int c_dialog_detail_content = 2131034290;
    public static int c_dialog_detail_name = 2131034291;
    public static int c_dialog_divider = 2131034292;
    public static int c_dialog_input_hint = 2131034293;
    public static int c_dialog_input_v10 = 2131034294;
    public static int c_dialog_reminder = 2131034295;
    public static int c_dialog_subtitle_color = 2131034296;
    public static int c_dialog_title = 2131034297;
    public static int c_divider = 2131034298;
    public static int c_divider_line = 2131034299;
    public static int c_download_native = 2131034300;
    public static int c_e5e5e5 = 2131034301;
    public static int c_e6e6e6 = 2131034302;
    public static int c_f0f0f0 = 2131034303;
    public static int c_f5f5f5 = 2131034304;
    public static int c_f7f7f7 = 2131034305;
    public static int c_ff002a = 2131034306;
    /**
     * c_ff002a and c_ff002b differ by one character and their ids by one, 2131034306 and
     * 2131034307, so a typo in either name picks a valid but different id with no compile error.
     */
    public static int c_ff002b = 2131034307;
    public static int c_ffb3bf = 2131034308;
    public static int c_ffe5ea = 2131034309;
    public static int c_ffff3d3d = 2131034310;
    public static int c_gray = 2131034311;
    public static int c_green = 2131034312;
    public static int c_icon_50 = 2131034313;
    public static int c_icon_60 = 2131034314;
    public static int c_icon_primary = 2131034315;
    public static int c_icon_text = 2131034316;
    public static int c_message_color = 2131034317;
    public static int c_message_color_v10 = 2131034318;
    public static int c_offline_more_background_color = 2131034319;
    public static int c_orange = 2131034320;
    public static int c_purple = 2131034321;
    public static int c_red = 2131034322;
    public static int c_search_history_item_text = 2131034323;
    public static int c_storage_text = 2131034324;
    public static int c_stream_bg = 2131034325;
    public static int c_stream_edit = 2131034326;
    public static int c_stream_title = 2131034327;
    public static int c_tag_bg = 2131034328;
    public static int c_text_10 = 2131034329;
    public static int c_text_100_50 = 2131034330;
    public static int c_text_100_95 = 2131034331;
    public static int c_text_10_14 = 2131034332;
    public static int c_text_14 = 2131034333;
    public static int c_text_15 = 2131034334;
    public static int c_text_218bff = 2131034335;
    public static int c_text_30 = 2131034336;
    public static int c_text_40 = 2131034337;
    public static int c_text_50 = 2131034338;
    public static int c_text_60 = 2131034339;
    public static int c_text_60_50 = 2131034340;
    public static int c_text_70 = 2131034341;
    public static int c_text_70_50 = 2131034342;
    public static int c_text_80 = 2131034343;
    public static int c_text_80_95 = 2131034344;
    public static int c_text_90 = 2131034345;
    public static int c_text_ff3d3d = 2131034346;
    public static int c_text_primary = 2131034347;
    public static int c_text_task = 2131034348;
    public static int c_title_text_color = 2131034349;
    public static int c_title_text_color_v10 = 2131034350;
    public static int c_transparent = 2131034351;
    public static int c_ui_mainbar_search_textcolor = 2131034352;
    public static int c_white = 2131034353;
    public static int c_white_0 = 2131034354;
    public static int c_white_10 = 2131034355;
    public static int c_white_14 = 2131034356;
    /**
     * c_white_14_transparent here and white_14_transparent further down are unrelated entries,
     * 2131034357 and 2131035487; a shared suffix creates no link between fields.
     */
    public static int c_white_14_transparent = 2131034357;
    public static int c_white_15 = 2131034358;
    public static int c_white_20 = 2131034359;
    public static int c_white_25 = 2131034360;
    public static int c_white_3 = 2131034361;
    public static int c_white_30 = 2131034362;
    public static int c_white_36 = 2131034363;
    public static int c_white_40 = 2131034364;
    public static int c_white_5 = 2131034365;
    public static int c_white_50 = 2131034366;
    public static int c_white_58 = 2131034367;
    public static int c_white_6 = 2131034368;
    public static int c_white_60 = 2131034369;
    public static int c_white_70 = 2131034370;
    public static int c_white_80 = 2131034371;
    public static int c_white_85 = 2131034372;
    public static int c_white_90 = 2131034373;
    public static int c_white_95 = 2131034374;
    public static int c_white_97 = 2131034375;
    public static int c_yellow = 2131034376;
    /**
     * checked_color follows every c_ name because at the second character '_' (0x5F) is below 'h'
     * (0x68), which keeps the ids rising from c_yellow at 2131034376 to 2131034383 here.
     */
    public static int checked_color = 2131034383;
    public static int collect_text_color = 2131034384;
    /**
     * colorPrimary comes before all color_ names since at the sixth character 'P' (0x50) is below
     * '_' (0x5F); its id 2131034385 is likewise lower than color_0099ff at 2131034388.
     */
    public static int colorPrimary = 2131034385;
    public static int color_0099ff = 2131034388;
    public static int color_171616 = 2131034546;
    public static int color_1aa1ff = 2131034547;
    public static int color_1fffffff = 2131034548;
    public static int color_218BFF = 2131034549;
    /**
     * color_218BFF and color_218bff are two distinct fields, 2131034549 and 2131034550, because
     * Java identifiers are case-sensitive; the uppercase spelling sorts first since 'B' (0x42) is
     * below 'b' (0x62).
     */
    public static int color_218bff = 2131034550;
    public static int color_2a2e36 = 2131034553;
    public static int color_2d2407_30 = 2131034554;
    public static int color_393939 = 2131034555;
    public static int color_4c2a2e36 = 2131034557;
    public static int color_505050 = 2131034558;
    public static int color_6e4a20 = 2131034559;
    public static int color_80000000 = 2131034560;
    /**
     * color_E5000000 sits before color_a67d4a because uppercase 'E' (0x45) sorts below lowercase
     * 'a' (0x61), and their ids keep that order, 2131034566 then 2131034569.
     */
    public static int color_E5000000 = 2131034566;
    public static int color_a67d4a = 2131034569;
    public static int color_a6ffffff = 2131034570;
    public static int color_aa000000 = 2131034571;
    public static int color_b21A1A1A = 2131034572;
    public static int color_b3ffffff = 2131034573;
    public static int color_b7b7b7 = 2131034574;
    public static int color_divider = 2131034575;
    public static int color_e5b958 = 2131034576;
    public static int color_ed2d32 = 2131034577;
    public static int color_eed9a6 = 2131034578;
    public static int color_f2e0b1 = 2131034579;
    public static int color_f5f5f5f5 = 2131034580;
    public static int color_f5f7f8 = 2131034581;
    public static int color_f6f7fa = 2131034582;
    public static int color_f7efd8 = 2131034583;
    public static int color_f92d48 = 2131034584;
    public static int color_fbfbfb = 2131034585;
    public static int color_fd2d61 = 2131034586;
    public static int color_ff0C80FF = 2131034587;
    public static int color_ffdc95 = 2131034588;
    public static int color_ffdf90 = 2131034589;
    public static int color_fffbdf = 2131034590;
    public static int color_ffff356b = 2131034591;
    public static int color_load_err_btn_retry = 2131034592;
    public static int color_rank_bg = 2131034593;
    public static int color_title_black = 2131034594;
    public static int color_title_blue = 2131034595;
    public static int color_title_gray = 2131034596;
    public static int color_tpp_history_label_bg = 2131034597;
    public static int common_40_black = 2131034598;
    public static int common_black = 2131034599;
    public static int common_c_0 = 2131034600;
    public static int common_c_10 = 2131034601;
    public static int common_c_10_dark = 2131034602;
    public static int common_c_3 = 2131034603;
    public static int common_c_4 = 2131034604;
    public static int common_c_7 = 2131034605;
    public static int common_c_bg = 2131034606;
    public static int common_title = 2131034607;
    public static int common_toolbar = 2131034608;
    public static int d_white_100 = 2131034611;
    public static int default_circle_indicator_fill_color = 2131034612;
    public static int default_circle_indicator_page_color = 2131034613;
    public static int default_circle_indicator_stroke_color = 2131034614;
    public static int default_image_color = 2131034615;
    public static int default_line_indicator_selected_color = 2131034616;
    public static int default_line_indicator_unselected_color = 2131034617;
    public static int default_title_indicator_footer_color = 2131034618;
    public static int default_title_indicator_selected_color = 2131034619;
    public static int default_title_indicator_text_color = 2131034620;
    public static int default_underline_indicator_selected_color = 2131034621;
    public static int detail_button_bg = 2131034660;
    public static int dialog_dark_bg = 2131034661;
    public static int dialog_info_line_color = 2131034662;
    public static int dialog_info_text_color = 2131034663;
    public static int dialog_miui_cancel_color = 2131034664;
    public static int dialog_miui_ok_color = 2131034665;
    public static int dialog_progress_color = 2131034666;
    public static int dialog_progress_text_color = 2131034667;
    public static int drama_detail_bottom_sheet_default_color = 2131034672;
    public static int drama_detail_collect_text_color = 2131034673;
    public static int drama_detail_episode_number_playing_text_color = 2131034674;
    public static int filter_select_iqy = 2131034680;
    /**
     * Doubled underscores, as in general__day_night__66000000 and the vpi__ entries, are part of
     * the identifiers and must be written exactly; the single-underscore spellings name no field
     * in this table.
     */
    public static int general__day_night__66000000 = 2131034683;
    public static int home_sub_title = 2131034686;
    public static int light_red_tag = 2131034687;
    public static int localvideo_black = 2131034688;
    public static int localvideo_fill_white = 2131034689;
    public static int localvideo_white = 2131034690;
    public static int long_list_color = 2131034691;
    /**
     * The ids jump by 600 here, from long_list_color at 2131034691 to 2131035291; nothing in the
     * table gives any meaning to the size of a gap, only to the rising order.
     */
    public static int migu_button_blue = 2131035291;
    public static int migu_home_subtitle = 2131035292;
    public static int migu_living_red = 2131035293;
    public static int migu_main_bg = 2131035294;
    public static int mine_card_vip_title = 2131035295;
    public static int mine_card_vip_title_70 = 2131035296;
    public static int mine_light_menu = 2131035297;
    public static int mine_text_hide = 2131035298;
    public static int offline_dialog_button = 2131035359;
    public static int pad_ad_downloading = 2131035360;
    public static int pad_ad_normal = 2131035361;
    public static int personal_black = 2131035362;
    public static int personal_white = 2131035363;
    public static int play_detail_bottom_bg = 2131035364;
    public static int progress_load = 2131035383;
    public static int red_mode_text_color = 2131035427;
    public static int red_mode_text_hundred_percent = 2131035428;
    public static int red_mode_text_in_search = 2131035429;
    public static int red_tag = 2131035430;
    public static int save_c = 2131035433;
    public static int search_bar_bg_color = 2131035434;
    public static int search_edit_bg = 2131035435;
    public static int shape_gradient_bg_color = 2131035441;
    public static int subscribe_blue = 2131035442;
    public static int teen_text_b100_w60 = 2131035451;
    public static int teen_text_b80_w60 = 2131035452;
    public static int text_black_white = 2131035453;
    public static int text_color_deep_dark = 2131035454;
    public static int text_color_light_dark = 2131035455;
    public static int toast_bg_color_v10 = 2131035456;
    public static int toast_color_v10 = 2131035457;
    public static int toast_color_v11 = 2131035458;
    public static int topic_text_color = 2131035462;
    public static int v_info = 2131035464;
    public static int v_layout = 2131035465;
    public static int v_password_show = 2131035466;
    public static int vip_account_hint = 2131035469;
    public static int vip_account_title = 2131035470;
    public static int vp_font_gray = 2131035471;
    public static int vp_select_color = 2131035472;
    public static int vp_white_30 = 2131035473;
    public static int vp_white_90 = 2131035474;
    /**
     * The vpi__ entries come in _dark and _light pairs, and in each pair the _dark id is one
     * lower, as with 2131035475 and 2131035476, because 'd' sorts before 'l'.
     */
    public static int vpi__background_holo_dark = 2131035475;
    public static int vpi__background_holo_light = 2131035476;
    public static int vpi__bright_foreground_disabled_holo_dark = 2131035477;
    public static int vpi__bright_foreground_disabled_holo_light = 2131035478;
    public static int vpi__bright_foreground_holo_dark = 2131035479;
    public static int vpi__bright_foreground_holo_light = 2131035480;
    public static int vpi__bright_foreground_inverse_holo_dark = 2131035481;
    public static int vpi__bright_foreground_inverse_holo_light = 2131035482;
    public static int white = 2131035483;
    public static int white_0_transparent = 2131035484;
    public static int white_100_transparent = 2131035485;
    public static int white_10_transparent = 2131035486;
    public static int white_14_transparent = 2131035487;
    public static int white_15_transparent = 2131035488;
    public static int white_20_transparent = 2131035489;
    public static int white_30_transparent = 2131035490;
    public static int white_40_transparent = 2131035491;
    public static int white_50_transparent = 2131035492;
    public static int white_60_transparent = 2131035493;
    public static int white_70_transparent = 2131035494;
    public static int white_75_transparent = 2131035495;
    public static int white_7_transparent = 2131035496;
    public static int white_80_transparent = 2131035497;
    public static int white_90_transparent = 2131035498;
    public static int white_95_transparent = 2131035499;
    public static int white_97_transparent = 2131035500;
    /**
     * widget_background is the last and largest id, 2131035502, which leaves 16448145 below
     * Integer.MAX_VALUE (2147483647), so every entry is a positive int, and an entry added after
     * it in name order needs a larger id to keep the rising order.
     */
    public static int widget_background = 2131035502;
}
