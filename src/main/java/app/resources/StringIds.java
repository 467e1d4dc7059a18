/*
 * Maps symbolic names to fixed int identifiers for text entries, grouped by the prefix of each
 * name. Every member is a compile-time int constant, so there is no state, no method and no call
 * order to respect; other code reads a field and passes the int wherever a text entry id is
 * expected. All values share the high half 0x7F0F and differ only in the low 16 bits. Names are
 * declared in alphabetical order, and their low halves rise in that same order but skip some
 * numbers.
 */
package app.resources;

/**
 * Each field is static final int with a literal initializer, which makes it a Java compile-time
 * constant. Compiled callers therefore carry the number itself instead of reading this field, so
 * changing a value here means recompiling every class that uses it. Being constants, the fields
 * can also serve as switch case labels.
 */
public final class StringIds {
    /**
     * The low half starts at 0x0001, not zero. As a decimal, 0x7F0F0001 is 32527 times 65536 plus
     * 1, which is 2,131,689,473. That is below 2^31, so this value and every larger one here stay
     * positive ints and compare without sign surprises.
     */
    public static final int abc_action_bar_home_description = 0x7F0F0001;
    public static final int abc_action_bar_up_description = 0x7F0F0002;
    public static final int abc_action_menu_overflow_description = 0x7F0F0003;
    public static final int abc_action_mode_done = 0x7F0F0004;
    public static final int abc_activity_chooser_view_see_all = 0x7F0F0005;
    public static final int abc_activitychooserview_choose_application = 0x7F0F0006;
    public static final int abc_capital_off = 0x7F0F0007;
    public static final int abc_capital_on = 0x7F0F0008;
    public static final int abc_menu_alt_shortcut_label = 0x7F0F0009;
    public static final int abc_menu_ctrl_shortcut_label = 0x7F0F000A;
    public static final int abc_menu_delete_shortcut_label = 0x7F0F000B;
    public static final int abc_menu_enter_shortcut_label = 0x7F0F000C;
    public static final int abc_menu_function_shortcut_label = 0x7F0F000D;
    public static final int abc_menu_meta_shortcut_label = 0x7F0F000E;
    public static final int abc_menu_shift_shortcut_label = 0x7F0F000F;
    public static final int abc_menu_space_shortcut_label = 0x7F0F0010;
    public static final int abc_menu_sym_shortcut_label = 0x7F0F0011;
    public static final int abc_prepend_shortcut_label = 0x7F0F0012;
    public static final int abc_search_hint = 0x7F0F0013;
    public static final int abc_searchview_description_clear = 0x7F0F0014;
    public static final int abc_searchview_description_query = 0x7F0F0015;
    public static final int abc_searchview_description_search = 0x7F0F0016;
    public static final int abc_searchview_description_submit = 0x7F0F0017;
    public static final int abc_searchview_description_voice = 0x7F0F0018;
    public static final int abc_shareactionprovider_share_with = 0x7F0F0019;
    public static final int abc_shareactionprovider_share_with_application = 0x7F0F001A;
    public static final int abc_toolbar_collapse_description = 0x7F0F001B;
    /**
     * The value jumps from 0x001B to 0x001D and no constant takes 0x001C, so code must not assume
     * the ids are consecutive or compute one id from another by adding an offset.
     */
    public static final int appbar_scrolling_view_behavior = 0x7F0F001D;
    public static final int bottom_sheet_behavior = 0x7F0F0020;
    public static final int character_counter_content_description = 0x7F0F0022;
    public static final int character_counter_overflowed_content_description = 0x7F0F0023;
    public static final int character_counter_pattern = 0x7F0F0024;
    public static final int chip_text = 0x7F0F0025;
    public static final int clear_text_end_icon_content_description = 0x7F0F002B;
    public static final int error_icon_content_description = 0x7F0F0041;
    public static final int exposed_dropdown_menu_content_description = 0x7F0F0043;
    public static final int fab_transformation_scrim_behavior = 0x7F0F0044;
    public static final int fab_transformation_sheet_behavior = 0x7F0F0045;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7F0F0050;
    public static final int icon_content_description = 0x7F0F0051;
    /**
     * The low half jumps from 0x0051 to 0x0109, a difference of 184. That leaves 183 numbers,
     * 0x0052 through 0x0108, that no constant here uses. Range checks against this class should
     * therefore test for membership rather than treat the ids as one block.
     */
    public static final int mtrl_badge_numberless_content_description = 0x7F0F0109;
    public static final int mtrl_chip_close_icon_content_description = 0x7F0F010A;
    public static final int mtrl_exceed_max_badge_number_suffix = 0x7F0F010B;
    public static final int mtrl_picker_a11y_next_month = 0x7F0F010C;
    public static final int mtrl_picker_a11y_prev_month = 0x7F0F010D;
    public static final int mtrl_picker_announce_current_selection = 0x7F0F010E;
    public static final int mtrl_picker_cancel = 0x7F0F010F;
    public static final int mtrl_picker_confirm = 0x7F0F0110;
    public static final int mtrl_picker_date_header_selected = 0x7F0F0111;
    public static final int mtrl_picker_date_header_title = 0x7F0F0112;
    public static final int mtrl_picker_date_header_unselected = 0x7F0F0113;
    public static final int mtrl_picker_day_of_week_column_header = 0x7F0F0114;
    public static final int mtrl_picker_invalid_format = 0x7F0F0115;
    public static final int mtrl_picker_invalid_format_example = 0x7F0F0116;
    public static final int mtrl_picker_invalid_format_use = 0x7F0F0117;
    public static final int mtrl_picker_invalid_range = 0x7F0F0118;
    public static final int mtrl_picker_navigate_to_year_description = 0x7F0F0119;
    public static final int mtrl_picker_out_of_range = 0x7F0F011A;
    public static final int mtrl_picker_range_header_only_end_selected = 0x7F0F011B;
    public static final int mtrl_picker_range_header_only_start_selected = 0x7F0F011C;
    public static final int mtrl_picker_range_header_selected = 0x7F0F011D;
    public static final int mtrl_picker_range_header_title = 0x7F0F011E;
    public static final int mtrl_picker_range_header_unselected = 0x7F0F011F;
    public static final int mtrl_picker_save = 0x7F0F0120;
    public static final int mtrl_picker_text_input_date_hint = 0x7F0F0121;
    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7F0F0122;
    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7F0F0123;
    public static final int mtrl_picker_text_input_day_abbr = 0x7F0F0124;
    public static final int mtrl_picker_text_input_month_abbr = 0x7F0F0125;
    public static final int mtrl_picker_text_input_year_abbr = 0x7F0F0126;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7F0F0127;
    public static final int mtrl_picker_toggle_to_day_selection = 0x7F0F0128;
    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7F0F0129;
    public static final int mtrl_picker_toggle_to_year_selection = 0x7F0F012A;
    /**
     * The value skips 0x012B after 0x012A, another gap in the sequence.
     */
    public static final int password_toggle_content_description = 0x7F0F012C;
    public static final int path_password_eye = 0x7F0F012D;
    public static final int path_password_eye_mask_strike_through = 0x7F0F012E;
    public static final int path_password_eye_mask_visible = 0x7F0F012F;
    public static final int path_password_strike_through = 0x7F0F0130;
    /**
     * The value jumps from 0x0130 to 0x013B, so the ten numbers 0x0131 through 0x013A belong to no
     * field here.
     */
    public static final int search_menu_title = 0x7F0F013B;
    /**
     * At 0x7F0F013E this is the highest id in the class, and its low half is 318 in decimal. New
     * entries added after it must keep both the alphabetical order and the rising numbers
     * consistent.
     */
    public static final int status_bar_notification_info_overflow = 0x7F0F013E;
}
