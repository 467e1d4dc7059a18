/*
 * Gives app-local drawable resource ids int names, so code can hand a named constant instead of a
 * raw number to any API that resolves a drawable. The class has no state and no methods. Each
 * value is a constant expression, so it can also serve as a switch case label.
 */
package app.resources;

/**
 * Drawable resource ids, for use wherever Android expects an int drawable reference. Each value
 * follows the platform's 0xPPTTEEEE layout. The top byte 0x7F is the application package, the next
 * byte 0x07 is the type slot all these entries share, and the low 16 bits are the entry index.
 * Every field is a static final int set from a literal, so the compiler copies the value into each
 * class that reads it. A changed value only reaches callers that are recompiled.
 */
public final class DrawableIds {
    /**
     * Worked split for this line: 0x7F070006 gives package 0x7F, type 0x07 and entry 0x0006 = 6.
     * An id only means something if the resource table packaged with the app holds the matching
     * entry at that index. A value edited here alone resolves to a different drawable or makes the
     * lookup throw Resources.NotFoundException.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7F070006;
    /**
     * Entry 0x0007 = 7 is one above the line before it. From 0x0006 up to 0x005B every index in
     * this run is taken, 86 entries in all, with names in alphabetical order.
     */
    public static final int abc_action_bar_item_background_material = 0x7F070007;
    public static final int abc_btn_borderless_material = 0x7F070008;
    public static final int abc_btn_check_material = 0x7F070009;
    /**
     * A name ending in _anim sorts directly after its base name because the base is a prefix of
     * it. That puts it at 0x000A = 10, right after entry 9.
     */
    public static final int abc_btn_check_material_anim = 0x7F07000A;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7F07000B;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7F07000C;
    public static final int abc_btn_colored_material = 0x7F07000D;
    public static final int abc_btn_default_mtrl_shape = 0x7F07000E;
    public static final int abc_btn_radio_material = 0x7F07000F;
    public static final int abc_btn_radio_material_anim = 0x7F070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7F070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7F070012;
    /**
     * Digits in names compare as characters, so 00001 sorts before 00012. These two sit at 0x0013
     * = 19 and 0x0014 = 20.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7F070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7F070014;
    public static final int abc_cab_background_internal_bg = 0x7F070015;
    public static final int abc_cab_background_top_material = 0x7F070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7F070017;
    public static final int abc_control_background_material = 0x7F070018;
    public static final int abc_dialog_material_background = 0x7F070019;
    public static final int abc_edit_text_material = 0x7F07001A;
    public static final int abc_ic_ab_back_material = 0x7F07001B;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7F07001C;
    public static final int abc_ic_clear_material = 0x7F07001D;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7F07001E;
    public static final int abc_ic_go_search_api_material = 0x7F07001F;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7F070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7F070021;
    public static final int abc_ic_menu_overflow_material = 0x7F070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7F070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7F070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7F070025;
    public static final int abc_ic_search_api_material = 0x7F070026;
    public static final int abc_ic_star_black_16dp = 0x7F070027;
    public static final int abc_ic_star_black_36dp = 0x7F070028;
    public static final int abc_ic_star_black_48dp = 0x7F070029;
    /**
     * "half" sorts after "black", so all three half-star sizes follow the three full-star ones.
     * The full stars use indices 39 to 41 (0x0027 to 0x0029) and the half stars 42 to 44 (0x002A
     * to 0x002C).
     */
    public static final int abc_ic_star_half_black_16dp = 0x7F07002A;
    public static final int abc_ic_star_half_black_36dp = 0x7F07002B;
    public static final int abc_ic_star_half_black_48dp = 0x7F07002C;
    public static final int abc_ic_voice_search_api_material = 0x7F07002D;
    public static final int abc_item_background_holo_dark = 0x7F07002E;
    public static final int abc_item_background_holo_light = 0x7F07002F;
    public static final int abc_list_divider_material = 0x7F070030;
    public static final int abc_list_divider_mtrl_alpha = 0x7F070031;
    public static final int abc_list_focused_holo = 0x7F070032;
    public static final int abc_list_longpressed_holo = 0x7F070033;
    public static final int abc_list_pressed_holo_dark = 0x7F070034;
    public static final int abc_list_pressed_holo_light = 0x7F070035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7F070036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7F070037;
    public static final int abc_list_selector_disabled_holo_dark = 0x7F070038;
    public static final int abc_list_selector_disabled_holo_light = 0x7F070039;
    public static final int abc_list_selector_holo_dark = 0x7F07003A;
    public static final int abc_list_selector_holo_light = 0x7F07003B;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7F07003C;
    public static final int abc_popup_background_mtrl_mult = 0x7F07003D;
    public static final int abc_ratingbar_indicator_material = 0x7F07003E;
    public static final int abc_ratingbar_material = 0x7F07003F;
    public static final int abc_ratingbar_small_material = 0x7F070040;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7F070041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F070043;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7F070044;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7F070045;
    public static final int abc_seekbar_thumb_material = 0x7F070046;
    public static final int abc_seekbar_tick_mark_material = 0x7F070047;
    public static final int abc_seekbar_track_material = 0x7F070048;
    public static final int abc_spinner_mtrl_am_alpha = 0x7F070049;
    public static final int abc_spinner_textfield_background_material = 0x7F07004A;
    public static final int abc_switch_thumb_material = 0x7F07004B;
    public static final int abc_switch_track_mtrl_alpha = 0x7F07004C;
    public static final int abc_tab_indicator_material = 0x7F07004D;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7F07004E;
    public static final int abc_text_cursor_material = 0x7F07004F;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7F070050;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7F070051;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7F070052;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7F070053;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7F070054;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7F070055;
    /**
     * Underscore (0x5F) orders below every lowercase letter. So abc_text_select_handle_... at
     * 0x0050 to 0x0055 sorts before abc_textfield_... from 0x0056, even though "textfield" looks
     * like the shorter word.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7F070056;
    public static final int abc_textfield_default_mtrl_alpha = 0x7F070057;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7F070058;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7F070059;
    public static final int abc_textfield_search_material = 0x7F07005A;
    /**
     * 0x005B = 91 closes the run that began at 6. The next listed index is 0x0063 = 99, so no
     * field in this class uses indices 92 to 98.
     */
    public static final int abc_vector_test = 0x7F07005B;
    /**
     * The entry index jumps here from 0x005B to 0x0063. The listed ids are not contiguous, so
     * never derive one id from a neighbour by adding or subtracting. Always refer to the named
     * constant.
     */
    public static final int avd_hide_password = 0x7F070063;
    public static final int avd_show_password = 0x7F070064;
    /**
     * Another gap follows: 0x0064 (100) is followed by 0x0068 (104), leaving 101 to 103 unnamed
     * here. From 104 the run is unbroken up to 0x006F = 111.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7F070068;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7F070069;
    public static final int btn_checkbox_unchecked_mtrl = 0x7F07006A;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7F07006B;
    public static final int btn_radio_off_mtrl = 0x7F07006C;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7F07006D;
    public static final int btn_radio_on_mtrl = 0x7F07006E;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7F07006F;
    /**
     * This is a larger jump, from 0x006F to 0x0216 (111 to 534). Across the whole list, names
     * ascend alphabetically and indices ascend with them, so an entry placed out of order stands
     * out.
     */
    public static final int design_bottom_navigation_item_background = 0x7F070216;
    /**
     * Indices strictly ascend down the whole list, so no two fields share a value. A switch over
     * these constants therefore compiles without duplicate case labels, and == on two different
     * names is always false.
     */
    public static final int design_fab_background = 0x7F070217;
    public static final int design_ic_visibility = 0x7F070218;
    public static final int design_ic_visibility_off = 0x7F070219;
    public static final int design_password_eye = 0x7F07021A;
    public static final int design_snackbar_background = 0x7F07021B;
    /**
     * The index steps from 0x021B (539) to 0x0220 (544), so 540 to 543 are skipped. From here the
     * run continues unbroken to 0x022A = 554.
     */
    public static final int ic_calendar_black_24dp = 0x7F070220;
    public static final int ic_clear_black_24dp = 0x7F070221;
    public static final int ic_edit_black_24dp = 0x7F070222;
    public static final int ic_keyboard_arrow_left_black_24dp = 0x7F070223;
    public static final int ic_keyboard_arrow_right_black_24dp = 0x7F070224;
    public static final int ic_menu_arrow_down_black_24dp = 0x7F070225;
    public static final int ic_menu_arrow_up_black_24dp = 0x7F070226;
    /**
     * "checked" sorts before "chip" because e comes before i. This puts ic_mtrl_checked_circle at
     * 0x0227 = 551, ahead of the ic_mtrl_chip_ entries.
     */
    public static final int ic_mtrl_checked_circle = 0x7F070227;
    public static final int ic_mtrl_chip_checked_black = 0x7F070228;
    public static final int ic_mtrl_chip_checked_circle = 0x7F070229;
    public static final int ic_mtrl_chip_close_circle = 0x7F07022A;
    /**
     * This is a wide gap, from 0x022A (554) to 0x024B (587). That leaves 32 indices, 555 to 586,
     * without a name in this class. The run then goes unbroken to 0x0254 = 596.
     */
    public static final int mtrl_dialog_background = 0x7F07024B;
    public static final int mtrl_dropdown_arrow = 0x7F07024C;
    public static final int mtrl_ic_arrow_drop_down = 0x7F07024D;
    public static final int mtrl_ic_arrow_drop_up = 0x7F07024E;
    public static final int mtrl_ic_cancel = 0x7F07024F;
    public static final int mtrl_ic_error = 0x7F070250;
    public static final int mtrl_popupmenu_background = 0x7F070251;
    public static final int mtrl_popupmenu_background_dark = 0x7F070252;
    public static final int mtrl_tabs_default_indicator = 0x7F070253;
    public static final int navigation_empty_icon = 0x7F070254;
    /**
     * The index skips 597 and 598: 0x0254 (596) is followed by 0x0257 (599). From here it runs
     * unbroken to 0x0261 = 609.
     */
    public static final int notification_action_background = 0x7F070257;
    /**
     * notification_bg sorts before notification_bg_low and notification_bg_low_normal because each
     * shorter name is a prefix of the next. That places them at 0x0258, 0x0259 and 0x025A.
     */
    public static final int notification_bg = 0x7F070258;
    public static final int notification_bg_low = 0x7F070259;
    public static final int notification_bg_low_normal = 0x7F07025A;
    public static final int notification_bg_low_pressed = 0x7F07025B;
    public static final int notification_bg_normal = 0x7F07025C;
    public static final int notification_bg_normal_pressed = 0x7F07025D;
    public static final int notification_icon_background = 0x7F07025E;
    public static final int notification_template_icon_bg = 0x7F07025F;
    public static final int notification_template_icon_low_bg = 0x7F070260;
    public static final int notification_tile_bg = 0x7F070261;
    /**
     * Only one index is skipped here: 0x0261 (609) to 0x0263 (611), so 610 is unnamed.
     */
    public static final int notify_panel_notification_icon_bg = 0x7F070263;
    /**
     * The index jumps from 0x0263 (611) to 0x0279 (633), leaving 21 indices, 612 to 632, unnamed
     * in this class.
     */
    public static final int test_custom_background = 0x7F070279;
    public static final int tooltip_frame_dark = 0x7F07027A;
    /**
     * 0x7F07027B carries entry 0x027B = 635, the largest index in this class. A drawable added
     * later belongs at the position that keeps both the name order and the index order ascending,
     * not simply at the end.
     */
    public static final int tooltip_frame_light = 0x7F07027B;
}
