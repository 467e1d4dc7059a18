/*
 * Holds int identifiers for string resources as public static final fields. Inline-valued fields
 * are compile-time constants embedded in the classes that read them, while blank finals get their
 * single value in the static initializer. Values rise by one from 2131689473 to 2131689499, then
 * jump to 2131689787 and 2131689790.
 */
package app.resources;

/**
 * Class that describes string resources identifiers.
 */
public final class StringResources {
    public static final int abc_action_bar_home_description = 2131689473;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131689475;
    public static final int abc_action_mode_done = 2131689476;
    public static final int abc_activity_chooser_view_see_all = 2131689477;
    public static final int abc_activitychooserview_choose_application = 2131689478;
    public static final int abc_capital_off = 2131689479;
    public static final int abc_capital_on = 2131689480;
    /**
     * This field and the nine below it, through abc_prepend_shortcut_label, take 2131689481
     * through 2131689490 from the static block. That fills the gap between abc_capital_on at
     * 2131689480 and abc_search_hint at 2131689491.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131689491;
    public static final int abc_searchview_description_clear = 2131689492;
    public static final int abc_searchview_description_query = 2131689493;
    /**
     * A blank final set to 2131689494 below, between 2131689493 and the inline 2131689495.
     */
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131689495;
    public static final int abc_searchview_description_voice = 2131689496;
    public static final int abc_shareactionprovider_share_with = 2131689497;
    public static final int abc_shareactionprovider_share_with_application = 2131689498;
    public static final int abc_toolbar_collapse_description = 2131689499;
    /**
     * The run ends at 2131689499; the two remaining fields sit far above it, at 2131689787 and
     * 2131689790.
     */
    public static final int search_menu_title = 2131689787;
    public static final int status_bar_notification_info_overflow = 2131689790;

    static {
        // Each blank final above gets exactly one assignment here, once, when the class is first
        // initialized.
        abc_action_bar_up_description = 2131689474;
        abc_menu_alt_shortcut_label = 2131689481;
        abc_menu_ctrl_shortcut_label = 2131689482;
        abc_menu_delete_shortcut_label = 2131689483;
        abc_menu_enter_shortcut_label = 2131689484;
        abc_menu_function_shortcut_label = 2131689485;
        abc_menu_meta_shortcut_label = 2131689486;
        abc_menu_shift_shortcut_label = 2131689487;
        abc_menu_space_shortcut_label = 2131689488;
        abc_menu_sym_shortcut_label = 2131689489;
        abc_prepend_shortcut_label = 2131689490;
        abc_searchview_description_search = 2131689494;
    }
}
