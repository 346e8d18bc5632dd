/*
 * Publishes drawable ids as public static int fields that other code reads by name, such as
 * DrawableRes2.abc_vector_test. The class is abstract and holds nothing but these fields, so all
 * access is static and nothing needs an instance. Values rise strictly in declaration order but
 * with gaps, so no id can be reached by adding an offset to another one. Because no field is
 * final, each read happens at run time instead of being folded in as a constant, and any code can
 * reassign a field, which every later reader then sees.
 */
package app.resources;

/**
 * Holds ids of drawable resources.
 */
public abstract class DrawableRes2 {
  /**
   * First of a consecutive run ending at abc_vector_test: the 79 fields from here through that one
   * take the values 2131165395 to 2131165473 in order, so within this run alone each id is one
   * more than the field above it.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 2131165395;
  /**
   * Assigning to any field, as in DrawableRes2.abc_action_bar_item_background_material = 0,
   * changes the value for every later reader in the same class loader, since the fields are static
   * and not final.
   */
  public static int abc_action_bar_item_background_material = 2131165396;
  public static int abc_btn_borderless_material = 2131165397;
  public static int abc_btn_check_material = 2131165398;
  public static int abc_btn_check_material_anim = 2131165399;
  /**
   * The _000 and _015 variants are two separate ids, 2131165400 and 2131165401; nothing ties them
   * together except adjacency, so code that needs both must name each field.
   */
  public static int abc_btn_check_to_on_mtrl_000 = 2131165400;
  public static int abc_btn_check_to_on_mtrl_015 = 2131165401;
  public static int abc_btn_colored_material = 2131165402;
  public static int abc_btn_default_mtrl_shape = 2131165403;
  public static int abc_btn_radio_material = 2131165404;
  public static int abc_btn_radio_material_anim = 2131165405;
  public static int abc_btn_radio_to_on_mtrl_000 = 2131165406;
  public static int abc_btn_radio_to_on_mtrl_015 = 2131165407;
  public static int abc_btn_switch_to_on_mtrl_00001 = 2131165408;
  public static int abc_btn_switch_to_on_mtrl_00012 = 2131165409;
  public static int abc_cab_background_internal_bg = 2131165410;
  public static int abc_cab_background_top_material = 2131165411;
  public static int abc_cab_background_top_mtrl_alpha = 2131165412;
  public static int abc_control_background_material = 2131165413;
  public static int abc_dialog_material_background = 2131165414;
  public static int abc_edit_text_material = 2131165415;
  public static int abc_ic_ab_back_material = 2131165416;
  public static int abc_ic_arrow_drop_right_black_24dp = 2131165417;
  public static int abc_ic_clear_material = 2131165418;
  public static int abc_ic_commit_search_api_mtrl_alpha = 2131165419;
  public static int abc_ic_go_search_api_material = 2131165420;
  public static int abc_ic_menu_copy_mtrl_am_alpha = 2131165421;
  public static int abc_ic_menu_cut_mtrl_alpha = 2131165422;
  public static int abc_ic_menu_overflow_material = 2131165423;
  public static int abc_ic_menu_paste_mtrl_am_alpha = 2131165424;
  public static int abc_ic_menu_selectall_mtrl_alpha = 2131165425;
  public static int abc_ic_menu_share_mtrl_alpha = 2131165426;
  public static int abc_ic_search_api_material = 2131165427;
  public static int abc_ic_voice_search_api_material = 2131165428;
  public static int abc_item_background_holo_dark = 2131165429;
  public static int abc_item_background_holo_light = 2131165430;
  public static int abc_list_divider_material = 2131165431;
  public static int abc_list_divider_mtrl_alpha = 2131165432;
  public static int abc_list_focused_holo = 2131165433;
  public static int abc_list_longpressed_holo = 2131165434;
  public static int abc_list_pressed_holo_dark = 2131165435;
  public static int abc_list_pressed_holo_light = 2131165436;
  public static int abc_list_selector_background_transition_holo_dark = 2131165437;
  public static int abc_list_selector_background_transition_holo_light = 2131165438;
  public static int abc_list_selector_disabled_holo_dark = 2131165439;
  public static int abc_list_selector_disabled_holo_light = 2131165440;
  public static int abc_list_selector_holo_dark = 2131165441;
  public static int abc_list_selector_holo_light = 2131165442;
  public static int abc_menu_hardkey_panel_mtrl_mult = 2131165443;
  public static int abc_popup_background_mtrl_mult = 2131165444;
  public static int abc_ratingbar_indicator_material = 2131165445;
  public static int abc_ratingbar_material = 2131165446;
  public static int abc_ratingbar_small_material = 2131165447;
  public static int abc_scrubber_control_off_mtrl_alpha = 2131165448;
  public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131165449;
  public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131165450;
  public static int abc_scrubber_primary_mtrl_alpha = 2131165451;
  public static int abc_scrubber_track_mtrl_alpha = 2131165452;
  public static int abc_seekbar_thumb_material = 2131165453;
  public static int abc_seekbar_tick_mark_material = 2131165454;
  public static int abc_seekbar_track_material = 2131165455;
  public static int abc_spinner_mtrl_am_alpha = 2131165456;
  public static int abc_spinner_textfield_background_material = 2131165457;
  public static int abc_star_black_48dp = 2131165458;
  public static int abc_star_half_black_48dp = 2131165459;
  public static int abc_switch_thumb_material = 2131165460;
  public static int abc_switch_track_mtrl_alpha = 2131165461;
  public static int abc_tab_indicator_material = 2131165462;
  public static int abc_tab_indicator_mtrl_alpha = 2131165463;
  public static int abc_text_cursor_material = 2131165464;
  public static int abc_text_select_handle_left_mtrl = 2131165465;
  public static int abc_text_select_handle_middle_mtrl = 2131165466;
  public static int abc_text_select_handle_right_mtrl = 2131165467;
  public static int abc_textfield_activated_mtrl_alpha = 2131165468;
  public static int abc_textfield_default_mtrl_alpha = 2131165469;
  public static int abc_textfield_search_activated_mtrl_alpha = 2131165470;
  public static int abc_textfield_search_default_mtrl_alpha = 2131165471;
  public static int abc_textfield_search_material = 2131165472;
  /**
   * Last field of the first consecutive run; avd_hide_password below jumps by 3 to 2131165476, so
   * an offset worked out inside this run does not carry past this line.
   */
  public static int abc_vector_test = 2131165473;
  public static int avd_hide_password = 2131165476;
  public static int avd_show_password = 2131165477;
  /**
   * A new block starts after a gap of 93 from avd_show_password (2131165477 to 2131165570); the
   * checkbox ids run 2131165570 to 2131165573, and the radio ids resume at 2131165577, four
   * higher.
   */
  public static int btn_checkbox_checked_mtrl = 2131165570;
  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165571;
  public static int btn_checkbox_unchecked_mtrl = 2131165572;
  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165573;
  public static int btn_radio_off_mtrl = 2131165577;
  public static int btn_radio_off_to_on_mtrl_animation = 2131165578;
  public static int btn_radio_on_mtrl = 2131165579;
  public static int btn_radio_on_to_off_mtrl_animation = 2131165580;
  /**
   * No field here is a compile-time constant because none is final, so a switch on an id cannot
   * use these names as case labels, while comparisons with == and if chains work.
   */
  public static int design_fab_background = 2131165628;
  public static int design_ic_visibility = 2131165629;
  public static int design_ic_visibility_off = 2131165630;
  public static int design_password_eye = 2131165631;
  public static int design_snackbar_background = 2131165632;
  public static int ic_arrow_back_black_24 = 2131165667;
  /**
   * The six call ids fill 2131165686 to 2131165691 in the order answer, answer video, decline, and
   * each is followed by its _low variant, so in this group a _low id is exactly one above its base
   * id.
   */
  public static int ic_call_answer = 2131165686;
  public static int ic_call_answer_low = 2131165687;
  public static int ic_call_answer_video = 2131165688;
  public static int ic_call_answer_video_low = 2131165689;
  public static int ic_call_decline = 2131165690;
  public static int ic_call_decline_low = 2131165691;
  /**
   * The clear and clock icons are adjacent at 2131165697 and 2131165698, but the keyboard icon
   * after them is 108 higher at 2131165806, so alphabetical neighbours here are not numeric
   * neighbours.
   */
  public static int ic_clear_black_24 = 2131165697;
  public static int ic_clock_black_24dp = 2131165698;
  public static int ic_keyboard_black_24dp = 2131165806;
  /**
   * The ic_m3_ and ic_mtrl_ prefixes sit in separate ranges, 2131165819 to 2131165821 and
   * 2131165835 to 2131165838, so similar names do not imply nearby values.
   */
  public static int ic_m3_chip_check = 2131165819;
  public static int ic_m3_chip_checked_circle = 2131165820;
  public static int ic_m3_chip_close = 2131165821;
  public static int ic_mtrl_checked_circle = 2131165835;
  public static int ic_mtrl_chip_checked_black = 2131165836;
  public static int ic_mtrl_chip_checked_circle = 2131165837;
  public static int ic_mtrl_chip_close_circle = 2131165838;
  public static int ic_search_black_24 = 2131165913;
  /**
   * The gap from ic_search_black_24 to here is 99 (2131165913 to 2131166012), the first value in
   * the class above 2131166000.
   */
  public static int indeterminate_static = 2131166012;
  /**
   * Starts a consecutive run of 21 fields, 2131166033 through 2131166053, ending at
   * material_ic_menu_arrow_up_black_24dp.
   */
  public static int m3_avd_hide_password = 2131166033;
  public static int m3_avd_show_password = 2131166034;
  public static int m3_bottom_sheet_drag_handle = 2131166035;
  public static int m3_password_eye = 2131166036;
  public static int m3_popupmenu_background_overlay = 2131166037;
  public static int m3_radiobutton_ripple = 2131166038;
  public static int m3_selection_control_ripple = 2131166039;
  public static int m3_tabs_background = 2131166040;
  public static int m3_tabs_line_indicator = 2131166041;
  public static int m3_tabs_rounded_line_indicator = 2131166042;
  public static int m3_tabs_transparent_background = 2131166043;
  public static int material_cursor_drawable = 2131166044;
  public static int material_ic_calendar_black_24dp = 2131166045;
  public static int material_ic_clear_black_24dp = 2131166046;
  public static int material_ic_edit_black_24dp = 2131166047;
  public static int material_ic_keyboard_arrow_left_black_24dp = 2131166048;
  public static int material_ic_keyboard_arrow_next_black_24dp = 2131166049;
  public static int material_ic_keyboard_arrow_previous_black_24dp = 2131166050;
  public static int material_ic_keyboard_arrow_right_black_24dp = 2131166051;
  public static int material_ic_menu_arrow_down_black_24dp = 2131166052;
  public static int material_ic_menu_arrow_up_black_24dp = 2131166053;
  /**
   * The value 2131166054 is skipped: the field above holds 2131166053 and this one 2131166055, so
   * no field here holds 2131166054. A new consecutive run of 38 fields begins here and lasts
   * through navigation_empty_icon.
   */
  public static int mtrl_bottomsheet_drag_handle = 2131166055;
  public static int mtrl_checkbox_button = 2131166056;
  public static int mtrl_checkbox_button_checked_unchecked = 2131166057;
  public static int mtrl_checkbox_button_icon = 2131166058;
  /**
   * The checkbox icon transition ids list both directions as distinct values, for example
   * checked_unchecked at 2131166060 and unchecked_checked at 2131166063, so swapping the two state
   * words in a name selects a different id.
   */
  public static int mtrl_checkbox_button_icon_checked_indeterminate = 2131166059;
  public static int mtrl_checkbox_button_icon_checked_unchecked = 2131166060;
  public static int mtrl_checkbox_button_icon_indeterminate_checked = 2131166061;
  public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131166062;
  public static int mtrl_checkbox_button_icon_unchecked_checked = 2131166063;
  public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131166064;
  public static int mtrl_checkbox_button_unchecked_checked = 2131166065;
  public static int mtrl_dialog_background = 2131166066;
  public static int mtrl_dropdown_arrow = 2131166067;
  public static int mtrl_ic_arrow_drop_down = 2131166068;
  public static int mtrl_ic_arrow_drop_up = 2131166069;
  public static int mtrl_ic_cancel = 2131166070;
  public static int mtrl_ic_check_mark = 2131166071;
  public static int mtrl_ic_checkbox_checked = 2131166072;
  public static int mtrl_ic_checkbox_unchecked = 2131166073;
  public static int mtrl_ic_error = 2131166074;
  public static int mtrl_ic_indeterminate = 2131166075;
  public static int mtrl_navigation_bar_item_background = 2131166076;
  public static int mtrl_popupmenu_background = 2131166077;
  public static int mtrl_popupmenu_background_overlay = 2131166078;
  /**
   * The ten mtrl_switch_thumb ids take 2131166079 through 2131166088 in the order listed;
   * pressed_checked (2131166084) and checked_pressed (2131166081) are different ids, not aliases.
   */
  public static int mtrl_switch_thumb = 2131166079;
  public static int mtrl_switch_thumb_checked = 2131166080;
  public static int mtrl_switch_thumb_checked_pressed = 2131166081;
  public static int mtrl_switch_thumb_checked_unchecked = 2131166082;
  public static int mtrl_switch_thumb_pressed = 2131166083;
  public static int mtrl_switch_thumb_pressed_checked = 2131166084;
  public static int mtrl_switch_thumb_pressed_unchecked = 2131166085;
  public static int mtrl_switch_thumb_unchecked = 2131166086;
  public static int mtrl_switch_thumb_unchecked_checked = 2131166087;
  public static int mtrl_switch_thumb_unchecked_pressed = 2131166088;
  /**
   * Track ids follow the thumb ids directly at 2131166089 and 2131166090, and the run continues
   * unbroken to navigation_empty_icon at 2131166092.
   */
  public static int mtrl_switch_track = 2131166089;
  public static int mtrl_switch_track_decoration = 2131166090;
  public static int mtrl_tabs_default_indicator = 2131166091;
  public static int navigation_empty_icon = 2131166092;
  /**
   * Notification ids form their own consecutive run of 13 fields, 2131166095 to 2131166107, after
   * a gap of 3 from navigation_empty_icon.
   */
  public static int notification_action_background = 2131166095;
  public static int notification_bg = 2131166096;
  public static int notification_bg_low = 2131166097;
  public static int notification_bg_low_normal = 2131166098;
  public static int notification_bg_low_pressed = 2131166099;
  public static int notification_bg_normal = 2131166100;
  public static int notification_bg_normal_pressed = 2131166101;
  public static int notification_icon_background = 2131166102;
  public static int notification_oversize_large_icon_bg = 2131166103;
  public static int notification_template_icon_bg = 2131166104;
  public static int notification_template_icon_low_bg = 2131166105;
  public static int notification_tile_bg = 2131166106;
  public static int notify_panel_notification_icon_bg = 2131166107;
  /**
   * Stands alone, 85 above notify_panel_notification_icon_bg (2131166107 to 2131166192) and 4
   * below tooltip_frame_dark.
   */
  public static int test_level_drawable = 2131166192;
  public static int tooltip_frame_dark = 2131166196;
  /**
   * Highest value in the class; an inclusive range from 2131165395 to 2131166197 covers every
   * field here, though many values inside that range belong to no field, so a range check alone
   * does not prove a value names one of these drawables.
   */
  public static int tooltip_frame_light = 2131166197;
}
