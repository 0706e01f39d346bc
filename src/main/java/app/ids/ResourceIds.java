/*
 * Holds a fixed table of named int constants and nothing else, with no methods and no state beyond
 * these static finals. Names are listed in ASCII order, where uppercase letters come before '_'
 * and '_' before lowercase letters, and the values rise strictly down the list. So every value is
 * distinct, and a name's position shows whether its value is higher or lower than another's. All
 * fields but two are compile-time constants; progress and progress_text get their values in the
 * static block instead.
 */
package app.ids;

/**
 * Nothing here is called, only read; reading progress or progress_text from another class is what
 * runs the static block.
 */
public final class ResourceIds {
    /**
     * This initializer is a constant expression, so code elsewhere that uses the name holds the
     * number itself, and changing it here has no effect on that code until it is recompiled. The
     * same holds for every field whose declaration carries its value.
     */
    public static final int accessibility_action_clickable_span = 2131296264;
    /**
     * The 32 numbered entries, 0 through 31, follow string order rather than numeric order, so the
     * suffixes run 0, 1, 10, 11 … 19, 2, 20 …, and the values climb by exactly one at each step
     * from 2131296265 to 2131296296.
     */
    public static final int accessibility_custom_action_0 = 2131296265;
    public static final int accessibility_custom_action_1 = 2131296266;
    /**
     * Traced example: _1 is 2131296266 and _10 is 2131296267, directly after it, while _2 is
     * 2131296277. Adding an index to _0 lands on the field with that suffix only for indices 0 and
     * 1; for instance, _0 + 2 gives _10's value.
     */
    public static final int accessibility_custom_action_10 = 2131296267;
    public static final int accessibility_custom_action_11 = 2131296268;
    public static final int accessibility_custom_action_12 = 2131296269;
    public static final int accessibility_custom_action_13 = 2131296270;
    public static final int accessibility_custom_action_14 = 2131296271;
    public static final int accessibility_custom_action_15 = 2131296272;
    public static final int accessibility_custom_action_16 = 2131296273;
    public static final int accessibility_custom_action_17 = 2131296274;
    public static final int accessibility_custom_action_18 = 2131296275;
    public static final int accessibility_custom_action_19 = 2131296276;
    /**
     * _2 follows _19 because the comparison goes character by character and '2' sorts after '1'.
     */
    public static final int accessibility_custom_action_2 = 2131296277;
    public static final int accessibility_custom_action_20 = 2131296278;
    public static final int accessibility_custom_action_21 = 2131296279;
    public static final int accessibility_custom_action_22 = 2131296280;
    public static final int accessibility_custom_action_23 = 2131296281;
    public static final int accessibility_custom_action_24 = 2131296282;
    public static final int accessibility_custom_action_25 = 2131296283;
    public static final int accessibility_custom_action_26 = 2131296284;
    public static final int accessibility_custom_action_27 = 2131296285;
    public static final int accessibility_custom_action_28 = 2131296286;
    public static final int accessibility_custom_action_29 = 2131296287;
    /**
     * _3 (2131296288) follows _29 for the same reason, and _30 and _31 come right after it, before
     * _4.
     */
    public static final int accessibility_custom_action_3 = 2131296288;
    public static final int accessibility_custom_action_30 = 2131296289;
    public static final int accessibility_custom_action_31 = 2131296290;
    public static final int accessibility_custom_action_4 = 2131296291;
    public static final int accessibility_custom_action_5 = 2131296292;
    public static final int accessibility_custom_action_6 = 2131296293;
    public static final int accessibility_custom_action_7 = 2131296294;
    public static final int accessibility_custom_action_8 = 2131296295;
    public static final int accessibility_custom_action_9 = 2131296296;
    /**
     * The step from _9 (2131296296) to action_bar (2131296298) skips a number. Gaps like this
     * recur through the table, so adjacent names do not imply adjacent values.
     */
    public static final int action_bar = 2131296298;
    public static final int action_bar_activity_content = 2131296299;
    public static final int action_bar_container = 2131296300;
    public static final int action_bar_root = 2131296301;
    public static final int action_bar_spinner = 2131296302;
    public static final int action_bar_subtitle = 2131296303;
    public static final int action_bar_title = 2131296304;
    public static final int action_container = 2131296305;
    public static final int action_context_bar = 2131296306;
    public static final int action_divider = 2131296307;
    public static final int action_image = 2131296308;
    public static final int action_menu_divider = 2131296309;
    public static final int action_menu_presenter = 2131296310;
    public static final int action_mode_bar = 2131296311;
    public static final int action_mode_bar_stub = 2131296312;
    public static final int action_mode_close_button = 2131296313;
    public static final int action_text = 2131296314;
    public static final int actions = 2131296315;
    public static final int activity_chooser_view_content = 2131296316;
    public static final int add = 2131296317;
    /**
     * alertTitle sorts before async because 'l' comes before 's'; an uppercase letter only matters
     * when compared at the same position against another name.
     */
    public static final int alertTitle = 2131296318;
    public static final int async = 2131296324;
    public static final int auto = 2131296325;
    public static final int blocking = 2131296331;
    public static final int bottom = 2131296332;
    public static final int buttonPanel = 2131296335;
    public static final int center = 2131296338;
    public static final int checkbox = 2131296343;
    public static final int checked = 2131296344;
    public static final int chronometer = 2131296345;
    public static final int container = 2131296351;
    public static final int content = 2131296352;
    public static final int contentPanel = 2131296353;
    public static final int coordinator = 2131296355;
    public static final int custom = 2131296360;
    public static final int customPanel = 2131296361;
    public static final int decor_content_parent = 2131296364;
    public static final int default_activity_button = 2131296365;
    public static final int design_bottom_sheet = 2131296374;
    public static final int design_menu_item_action_area = 2131296375;
    public static final int design_menu_item_action_area_stub = 2131296376;
    public static final int design_menu_item_text = 2131296377;
    public static final int design_navigation_view = 2131296378;
    public static final int dialog_button = 2131296379;
    public static final int dialog_label = 2131296380;
    public static final int dialog_result = 2131296381;
    public static final int edit_query = 2131296393;
    public static final int end = 2131296394;
    public static final int expand_activities_button = 2131296432;
    public static final int expanded_menu = 2131296433;
    public static final int fill = 2131296436;
    public static final int filled = 2131296439;
    public static final int fixed = 2131296442;
    public static final int forever = 2131296446;
    public static final int ghost_view = 2131296450;
    public static final int group_divider = 2131296453;
    public static final int home = 2131296456;
    public static final int icon = 2131296459;
    public static final int icon_group = 2131296460;
    public static final int image = 2131296462;
    public static final int info = 2131296464;
    public static final int italic = 2131296467;
    public static final int item_touch_helper_previous_elevation = 2131296468;
    public static final int labeled = 2131296469;
    public static final int largeLabel = 2131296470;
    public static final int left = 2131296471;
    public static final int line1 = 2131296472;
    public static final int line3 = 2131296473;
    /**
     * listMode comes before list_item because uppercase 'M' sorts before '_' in ASCII, and their
     * values, 2131296474 and 2131296475, follow the same order.
     */
    public static final int listMode = 2131296474;
    public static final int list_item = 2131296475;
    public static final int masked = 2131296476;
    public static final int message = 2131296479;
    public static final int mini = 2131296481;
    public static final int mtrl_child_content_container = 2131296529;
    public static final int mtrl_internal_children_alpha_tag = 2131296530;
    public static final int multiply = 2131296531;
    public static final int navigation_header_container = 2131296534;
    public static final int none = 2131296538;
    public static final int normal = 2131296539;
    public static final int notification_background = 2131296540;
    public static final int notification_main_column = 2131296541;
    public static final int notification_main_column_container = 2131296542;
    public static final int off = 2131296543;
    public static final int on = 2131296544;
    public static final int outline = 2131296546;
    public static final int parallax = 2131296548;
    /**
     * Same rule as listMode: parentPanel (2131296550) precedes parent_matrix (2131296551) since
     * 'P' sorts before '_'.
     */
    public static final int parentPanel = 2131296550;
    public static final int parent_matrix = 2131296551;
    public static final int pin = 2131296554;
    /**
     * Blank final, declared without a value and set only in the static block, so it is not a
     * compile-time constant. Other classes read it at run time, which initialises this class
     * first, and it cannot serve as a switch case label.
     */
    public static final int progress;
    public static final int progress_circular = 2131296572;
    public static final int progress_container = 2131296573;
    public static final int progress_horizontal = 2131296574;
    /**
     * Same blank-final form as progress; its value, 2131296575, still falls between
     * progress_horizontal and radio, so the rising order holds.
     */
    public static final int progress_text;
    public static final int radio = 2131296577;
    public static final int right = 2131296583;
    public static final int right_icon = 2131296584;
    public static final int right_side = 2131296585;
    public static final int save_image_matrix = 2131296586;
    public static final int save_non_transition_alpha = 2131296587;
    public static final int save_scale_type = 2131296588;
    public static final int screen = 2131296591;
    /**
     * The order scrollIndicatorDown, scrollIndicatorUp, scrollView, scrollable comes from 'I' <
     * 'V' < 'a', and the values run 2131296593 to 2131296596 in step.
     */
    public static final int scrollIndicatorDown = 2131296593;
    public static final int scrollIndicatorUp = 2131296594;
    public static final int scrollView = 2131296595;
    public static final int scrollable = 2131296596;
    public static final int search_badge = 2131296598;
    public static final int search_bar = 2131296599;
    public static final int search_button = 2131296600;
    public static final int search_close_btn = 2131296601;
    public static final int search_edit_frame = 2131296602;
    public static final int search_go_btn = 2131296603;
    public static final int search_mag_icon = 2131296604;
    public static final int search_plate = 2131296605;
    public static final int search_src_text = 2131296606;
    public static final int search_voice_btn = 2131296607;
    public static final int select_dialog_listview = 2131296610;
    public static final int selected = 2131296611;
    public static final int shortcut = 2131296615;
    public static final int smallLabel = 2131296620;
    public static final int snackbar_action = 2131296621;
    public static final int snackbar_text = 2131296622;
    public static final int spacer = 2131296625;
    public static final int split_action_bar = 2131296627;
    public static final int src_atop = 2131296630;
    public static final int src_in = 2131296631;
    public static final int src_over = 2131296632;
    public static final int start = 2131296634;
    public static final int stretch = 2131296636;
    public static final int submenuarrow = 2131296637;
    public static final int submit_area = 2131296638;
    public static final int tabMode = 2131296641;
    public static final int tag_accessibility_actions = 2131296642;
    public static final int tag_accessibility_clickable_spans = 2131296643;
    public static final int tag_accessibility_heading = 2131296644;
    public static final int tag_accessibility_pane_title = 2131296645;
    public static final int tag_screen_reader_focusable = 2131296646;
    public static final int tag_transition_group = 2131296647;
    public static final int tag_unhandled_key_event_manager = 2131296648;
    public static final int tag_unhandled_key_listeners = 2131296649;
    /**
     * The text-prefixed names sort as text, text2, textSpacer…, text_input…, textinput… because
     * '2' < 'S' < '_' < 'i'.
     */
    public static final int text = 2131296650;
    public static final int text2 = 2131296651;
    public static final int textSpacerNoButtons = 2131296652;
    public static final int textSpacerNoTitle = 2131296653;
    public static final int text_input_password_toggle = 2131296655;
    public static final int textinput_counter = 2131296656;
    public static final int textinput_error = 2131296657;
    public static final int textinput_helper_text = 2131296658;
    public static final int time = 2131296660;
    public static final int title = 2131296663;
    public static final int titleDividerNoCustom = 2131296664;
    public static final int title_template = 2131296665;
    public static final int top = 2131296667;
    public static final int topPanel = 2131296668;
    public static final int touch_outside = 2131296669;
    public static final int transition_current_scene = 2131296670;
    public static final int transition_layout_save = 2131296671;
    public static final int transition_position = 2131296672;
    public static final int transition_scene_layoutid_cache = 2131296673;
    public static final int transition_transform = 2131296674;
    public static final int unchecked = 2131296675;
    public static final int uniform = 2131296676;
    public static final int unlabeled = 2131296677;
    public static final int up = 2131296678;
    public static final int view_offset_helper = 2131296682;
    public static final int visible = 2131296684;
    /**
     * Last and largest value at 2131296689; any name added must keep both the ASCII order of names
     * and the strictly rising values.
     */
    public static final int wrap_content = 2131296689;

    static {
        // Java requires each blank final static to be assigned exactly once by the end of class
        // initialisation, so removing or repeating either assignment here fails to compile.
        progress = 2131296571;
        progress_text = 2131296575;
    }
}
