/*
 * Holds a flat table of int identifiers, one per public static final field, whose values climb by
 * one from 0x7f090000 to 0x7f0901b2 in declaration order. The field names are sorted by character
 * code, so uppercase names come first and an underscore sorts before any lowercase letter. Most
 * fields get their value in the declaration and are compile-time constants. Thirteen are blank
 * finals whose values come from the static block at the end, and they fill the gaps the sorted
 * order leaves for them. Nothing computes or changes a value at run time, so callers only ever
 * read fields.
 */
package com.torveno.dailypodcast;

/**
 * Final, so no subclass can add to or shadow the table, and every member is static, so callers
 * name fields through the class rather than through an instance. A read of one of the initialized
 * fields from another class never loads this class, because javac copies the number into the
 * reading class. A read of any of the blank finals is a real field access and makes this class
 * initialize first, which runs the static block at the bottom.
 */
public final class ViewIds {
    /**
     * Lowest value of the run, and each later field is exactly one higher than the one above it,
     * so position and value stay in step: the last field, 434 declarations further down, holds
     * 0x7f090000 plus 434, which is 0x7f0901b2.
     */
    public static final int ALT = 0x7f090000;
    public static final int CTRL = 0x7f090001;
    public static final int FUNCTION = 0x7f090002;
    public static final int META = 0x7f090003;
    /**
     * Mixed-case names sort by their first differing character, so PodcastURL lands between META
     * and SHIFT because 'P' falls between 'M' and 'S'; the value follows the sorted position, not
     * any grouping by meaning.
     */
    public static final int PodcastURL = 0x7f090004;
    /**
     * PodcastURLLabel comes right after PodcastURL because a name that extends another sorts after
     * it, taking 0x7f090005.
     */
    public static final int PodcastURLLabel = 0x7f090005;
    public static final int SHIFT = 0x7f090006;
    public static final int SYM = 0x7f090007;
    /**
     * Lowercase names start here, after SYM, because every uppercase letter sorts below every
     * lowercase one.
     */
    public static final int accessibility_action_clickable_span = 0x7f090008;
    public static final int accessibility_custom_action_0 = 0x7f090009;
    /**
     * The numbered entries sort as text, not as numbers, so _10 through _19 follow _1 and come
     * before _2. The values follow that text order. For example, _19 holds 0x7f090014 while _2
     * holds 0x7f090015, so the numeric suffix cannot be used to compute a value.
     */
    public static final int accessibility_custom_action_1 = 0x7f09000a;
    public static final int accessibility_custom_action_10 = 0x7f09000b;
    public static final int accessibility_custom_action_11 = 0x7f09000c;
    public static final int accessibility_custom_action_12 = 0x7f09000d;
    public static final int accessibility_custom_action_13 = 0x7f09000e;
    public static final int accessibility_custom_action_14 = 0x7f09000f;
    public static final int accessibility_custom_action_15 = 0x7f090010;
    public static final int accessibility_custom_action_16 = 0x7f090011;
    public static final int accessibility_custom_action_17 = 0x7f090012;
    public static final int accessibility_custom_action_18 = 0x7f090013;
    public static final int accessibility_custom_action_19 = 0x7f090014;
    public static final int accessibility_custom_action_2 = 0x7f090015;
    public static final int accessibility_custom_action_20 = 0x7f090016;
    public static final int accessibility_custom_action_21 = 0x7f090017;
    public static final int accessibility_custom_action_22 = 0x7f090018;
    public static final int accessibility_custom_action_23 = 0x7f090019;
    public static final int accessibility_custom_action_24 = 0x7f09001a;
    public static final int accessibility_custom_action_25 = 0x7f09001b;
    public static final int accessibility_custom_action_26 = 0x7f09001c;
    public static final int accessibility_custom_action_27 = 0x7f09001d;
    public static final int accessibility_custom_action_28 = 0x7f09001e;
    public static final int accessibility_custom_action_29 = 0x7f09001f;
    public static final int accessibility_custom_action_3 = 0x7f090020;
    public static final int accessibility_custom_action_30 = 0x7f090021;
    public static final int accessibility_custom_action_31 = 0x7f090022;
    public static final int accessibility_custom_action_4 = 0x7f090023;
    public static final int accessibility_custom_action_5 = 0x7f090024;
    public static final int accessibility_custom_action_6 = 0x7f090025;
    public static final int accessibility_custom_action_7 = 0x7f090026;
    public static final int accessibility_custom_action_8 = 0x7f090027;
    public static final int accessibility_custom_action_9 = 0x7f090028;
    /**
     * action0 follows accessibility_custom_action_9 because the third characters differ and 'c'
     * sorts below 't'; the value goes on from 0x7f090028 to 0x7f090029 without a gap.
     */
    public static final int action0 = 0x7f090029;
    public static final int action_bar = 0x7f09002a;
    public static final int action_bar_activity_content = 0x7f09002b;
    public static final int action_bar_container = 0x7f09002c;
    public static final int action_bar_root = 0x7f09002d;
    public static final int action_bar_spinner = 0x7f09002e;
    public static final int action_bar_subtitle = 0x7f09002f;
    public static final int action_bar_title = 0x7f090030;
    public static final int action_container = 0x7f090031;
    public static final int action_context_bar = 0x7f090032;
    public static final int action_divider = 0x7f090033;
    public static final int action_image = 0x7f090034;
    public static final int action_menu_divider = 0x7f090035;
    public static final int action_menu_presenter = 0x7f090036;
    public static final int action_mode_bar = 0x7f090037;
    public static final int action_mode_bar_stub = 0x7f090038;
    public static final int action_mode_close_button = 0x7f090039;
    public static final int action_text = 0x7f09003a;
    public static final int actions = 0x7f09003b;
    public static final int activity_chooser_view_content = 0x7f09003c;
    public static final int add = 0x7f09003d;
    public static final int alertTitle = 0x7f09003e;
    public static final int alignBounds = 0x7f09003f;
    public static final int alignMargins = 0x7f090040;
    public static final int all = 0x7f090041;
    public static final int always = 0x7f090042;
    public static final int appBarLayout = 0x7f090043;
    public static final int async = 0x7f090044;
    public static final int auto = 0x7f090045;
    public static final int backButton = 0x7f090046;
    public static final int backButtonLabel = 0x7f090047;
    public static final int background_view = 0x7f090048;
    public static final int barrier = 0x7f090049;
    public static final int beginning = 0x7f09004a;
    public static final int blocking = 0x7f09004b;
    public static final int bottom = 0x7f09004c;
    public static final int bottom_nav_view = 0x7f09004d;
    public static final int bottom_sheet_layout = 0x7f09004e;
    public static final int buttonPanel = 0x7f09004f;
    public static final int cancel_action = 0x7f090050;
    public static final int cancel_button = 0x7f090051;
    public static final int center = 0x7f090052;
    public static final int center_horizontal = 0x7f090053;
    public static final int center_vertical = 0x7f090054;
    public static final int chains = 0x7f090055;
    public static final int checkDownload = 0x7f090056;
    public static final int checkbox = 0x7f090057;
    public static final int checked = 0x7f090058;
    public static final int chronometer = 0x7f090059;
    public static final int clear_button = 0x7f09005a;
    public static final int clip_horizontal = 0x7f09005b;
    public static final int clip_vertical = 0x7f09005c;
    public static final int close = 0x7f09005d;
    public static final int collapseActionView = 0x7f09005e;
    public static final int container = 0x7f09005f;
    public static final int content = 0x7f090060;
    public static final int contentPanel = 0x7f090061;
    public static final int controller_container = 0x7f090062;
    public static final int coordinator = 0x7f090063;
    /**
     * Last field before the first gap in the run; the next two values, 0x7f090065 and 0x7f090066,
     * belong to blank finals set in the static block.
     */
    public static final int coordinatorLayout = 0x7f090064;
    /**
     * Blank final: it has no initializer, so it is not a constant variable in the language's
     * sense. It cannot appear as a case label in a switch or as an annotation element value. Its
     * value is read from the field at run time, so changing the assignment below takes effect for
     * callers without recompiling them, unlike the initialized fields.
     */
    public static final int currentEpisodes;
    /**
     * Blank final, like currentEpisodes; it takes the second slot of the gap left after
     * coordinatorLayout.
     */
    public static final int currentProgress;
    /**
     * A separate field from currentEpisodes with a separate value, though the two names differ
     * only by an underscore and a capital letter. Choosing the wrong one still compiles and
     * quietly yields the other identifier. It sorts after both camel-case names because 'E' and
     * 'P' sort below '_'.
     */
    public static final int current_episodes = 0x7f090067;
    public static final int custom = 0x7f090068;
    public static final int customPanel = 0x7f090069;
    public static final int date = 0x7f09006a;
    public static final int day_group = 0x7f09006b;
    public static final int decor_content_parent = 0x7f09006c;
    public static final int default_activity_button = 0x7f09006d;
    public static final int delete = 0x7f09006e;
    public static final int deleteDatabase = 0x7f09006f;
    public static final int deleteDownloads = 0x7f090070;
    public static final int deleteImage = 0x7f090071;
    public static final int deleteLabel = 0x7f090072;
    public static final int deleteLatest = 0x7f090073;
    public static final int deleteOlder = 0x7f090074;
    public static final int description = 0x7f090075;
    public static final int design_bottom_sheet = 0x7f090076;
    public static final int design_menu_item_action_area = 0x7f090077;
    public static final int design_menu_item_action_area_stub = 0x7f090078;
    public static final int design_menu_item_text = 0x7f090079;
    public static final int design_navigation_view = 0x7f09007a;
    public static final int dialog_button = 0x7f09007b;
    public static final int dialog_label = 0x7f09007c;
    public static final int dialog_result = 0x7f09007d;
    public static final int dimensions = 0x7f09007e;
    public static final int direct = 0x7f09007f;
    public static final int disableHome = 0x7f090080;
    public static final int download = 0x7f090081;
    public static final int downloadAll = 0x7f090082;
    public static final int downloadTodaysPodcasts = 0x7f090083;
    public static final int download_episodes = 0x7f090084;
    public static final int download_progress = 0x7f090085;
    public static final int downloaded = 0x7f090086;
    public static final int drawer_layout = 0x7f090087;
    /**
     * Blank final taking the single slot between drawer_layout at 0x7f090087 and edit_query at
     * 0x7f090089.
     */
    public static final int duration;
    public static final int edit_query = 0x7f090089;
    public static final int end = 0x7f09008a;
    public static final int end_padder = 0x7f09008b;
    public static final int enterAlways = 0x7f09008c;
    public static final int enterAlwaysCollapsed = 0x7f09008d;
    public static final int episode = 0x7f09008e;
    /**
     * Blank final placed between episode and episodeLabel; it cannot be switched on with a case
     * label, while its neighbours can.
     */
    public static final int episodeDate;
    public static final int episodeLabel = 0x7f090090;
    public static final int episodeName = 0x7f090091;
    /**
     * Blank final; episode_date below sorts after it because 'T' sorts below '_', which keeps the
     * underscore names after all the camel-case ones sharing the prefix.
     */
    public static final int episodeTitle;
    /**
     * Distinct from episodeDate in both name and value, so two lookups that look alike by name
     * resolve to different numbers.
     */
    public static final int episode_date = 0x7f090093;
    public static final int episode_group = 0x7f090094;
    public static final int episode_name = 0x7f090095;
    public static final int every_day = 0x7f090096;
    public static final int exitUntilCollapsed = 0x7f090097;
    public static final int exo_ad_overlay = 0x7f090098;
    public static final int exo_artwork = 0x7f090099;
    public static final int exo_buffering = 0x7f09009a;
    public static final int exo_content_frame = 0x7f09009b;
    public static final int exo_controller = 0x7f09009c;
    public static final int exo_controller_placeholder = 0x7f09009d;
    public static final int exo_duration = 0x7f09009e;
    public static final int exo_error_message = 0x7f09009f;
    public static final int exo_ffwd = 0x7f0900a0;
    public static final int exo_next = 0x7f0900a1;
    public static final int exo_overlay = 0x7f0900a2;
    public static final int exo_pause = 0x7f0900a3;
    public static final int exo_play = 0x7f0900a4;
    public static final int exo_position = 0x7f0900a5;
    public static final int exo_prev = 0x7f0900a6;
    public static final int exo_progress = 0x7f0900a7;
    public static final int exo_progress_placeholder = 0x7f0900a8;
    public static final int exo_repeat_toggle = 0x7f0900a9;
    public static final int exo_rew = 0x7f0900aa;
    public static final int exo_shuffle = 0x7f0900ab;
    public static final int exo_shutter = 0x7f0900ac;
    public static final int exo_subtitles = 0x7f0900ad;
    public static final int exo_track_selection_view = 0x7f0900ae;
    public static final int exo_vr = 0x7f0900af;
    public static final int expand_activities_button = 0x7f0900b0;
    public static final int expanded_menu = 0x7f0900b1;
    public static final int exportPodcasts = 0x7f0900b2;
    /**
     * Blank final; it sorts after exportPodcasts because 'e' sorts below 'f', and before fill
     * because its second character 'f' sorts below 'i'.
     */
    public static final int ff30Button;
    public static final int fill = 0x7f0900b4;
    public static final int fill_horizontal = 0x7f0900b5;
    public static final int fill_vertical = 0x7f0900b6;
    public static final int filled = 0x7f0900b7;
    public static final int finished = 0x7f0900b8;
    public static final int fit = 0x7f0900b9;
    public static final int fixed = 0x7f0900ba;
    public static final int fixed_height = 0x7f0900bb;
    public static final int fixed_width = 0x7f0900bc;
    public static final int foreground_view = 0x7f0900bd;
    public static final int forever = 0x7f0900be;
    public static final int forward = 0x7f0900bf;
    public static final int forwardButton = 0x7f0900c0;
    public static final int forwardButtonLabel = 0x7f0900c1;
    public static final int ghost_view = 0x7f0900c2;
    public static final int glide_custom_view_target_tag = 0x7f0900c3;
    public static final int gone = 0x7f0900c4;
    public static final int group_divider = 0x7f0900c5;
    public static final int groups = 0x7f0900c6;
    public static final int headPhoneLabel = 0x7f0900c7;
    public static final int home = 0x7f0900c8;
    public static final int homeAsUp = 0x7f0900c9;
    public static final int horizontal = 0x7f0900ca;
    public static final int icon = 0x7f0900cb;
    public static final int icon_group = 0x7f0900cc;
    public static final int ifRoom = 0x7f0900cd;
    public static final int image = 0x7f0900ce;
    public static final int importPodcasts = 0x7f0900cf;
    public static final int info = 0x7f0900d0;
    public static final int infoButton = 0x7f0900d1;
    public static final int invisible = 0x7f0900d2;
    public static final int italic = 0x7f0900d3;
    public static final int item_touch_helper_previous_elevation = 0x7f0900d4;
    public static final int labeled = 0x7f0900d5;
    public static final int largeLabel = 0x7f0900d6;
    public static final int left = 0x7f0900d7;
    public static final int line1 = 0x7f0900d8;
    public static final int line3 = 0x7f0900d9;
    public static final int listMode = 0x7f0900da;
    public static final int list_item = 0x7f0900db;
    public static final int masked = 0x7f0900dc;
    public static final int media_actions = 0x7f0900dd;
    public static final int media_route_menu_item = 0x7f0900de;
    public static final int message = 0x7f0900df;
    public static final int middle = 0x7f0900e0;
    public static final int mini = 0x7f0900e1;
    public static final int mon_fri = 0x7f0900e2;
    public static final int mr_art = 0x7f0900e3;
    public static final int mr_cast_checkbox = 0x7f0900e4;
    public static final int mr_cast_close_button = 0x7f0900e5;
    public static final int mr_cast_group_icon = 0x7f0900e6;
    public static final int mr_cast_group_name = 0x7f0900e7;
    public static final int mr_cast_list = 0x7f0900e8;
    public static final int mr_cast_meta = 0x7f0900e9;
    public static final int mr_cast_meta_art = 0x7f0900ea;
    public static final int mr_cast_meta_subtitle = 0x7f0900eb;
    public static final int mr_cast_meta_title = 0x7f0900ec;
    public static final int mr_cast_route_icon = 0x7f0900ed;
    public static final int mr_cast_route_name = 0x7f0900ee;
    public static final int mr_cast_stop_button = 0x7f0900ef;
    public static final int mr_cast_volume_layout = 0x7f0900f0;
    public static final int mr_cast_volume_slider = 0x7f0900f1;
    public static final int mr_chooser_list = 0x7f0900f2;
    public static final int mr_chooser_route_desc = 0x7f0900f3;
    public static final int mr_chooser_route_icon = 0x7f0900f4;
    public static final int mr_chooser_route_name = 0x7f0900f5;
    public static final int mr_chooser_title = 0x7f0900f6;
    public static final int mr_close = 0x7f0900f7;
    public static final int mr_control_divider = 0x7f0900f8;
    public static final int mr_control_playback_ctrl = 0x7f0900f9;
    public static final int mr_control_subtitle = 0x7f0900fa;
    public static final int mr_control_title = 0x7f0900fb;
    public static final int mr_control_title_container = 0x7f0900fc;
    public static final int mr_custom_control = 0x7f0900fd;
    public static final int mr_default_control = 0x7f0900fe;
    public static final int mr_dialog_area = 0x7f0900ff;
    public static final int mr_dialog_header_name = 0x7f090100;
    public static final int mr_expandable_area = 0x7f090101;
    public static final int mr_group_expand_collapse = 0x7f090102;
    public static final int mr_group_volume_route_name = 0x7f090103;
    public static final int mr_group_volume_slider = 0x7f090104;
    public static final int mr_media_main_control = 0x7f090105;
    public static final int mr_name = 0x7f090106;
    public static final int mr_picker_close_button = 0x7f090107;
    public static final int mr_picker_list = 0x7f090108;
    public static final int mr_picker_route_icon = 0x7f090109;
    public static final int mr_picker_route_name = 0x7f09010a;
    public static final int mr_playback_control = 0x7f09010b;
    public static final int mr_title_bar = 0x7f09010c;
    public static final int mr_volume_control = 0x7f09010d;
    public static final int mr_volume_group_list = 0x7f09010e;
    public static final int mr_volume_item_icon = 0x7f09010f;
    public static final int mr_volume_slider = 0x7f090110;
    public static final int mtrl_child_content_container = 0x7f090111;
    public static final int mtrl_internal_children_alpha_tag = 0x7f090112;
    public static final int multiply = 0x7f090113;
    public static final int name = 0x7f090114;
    public static final int nav_view = 0x7f090115;
    public static final int navigation_header_container = 0x7f090116;
    public static final int never = 0x7f090117;
    public static final int newSearch = 0x7f090118;
    /**
     * Blank final filling the one slot between newSearch and none.
     */
    public static final int nextEpisodeButton;
    public static final int none = 0x7f09011a;
    public static final int normal = 0x7f09011b;
    public static final int notification_background = 0x7f09011c;
    public static final int notification_main_column = 0x7f09011d;
    public static final int notification_main_column_container = 0x7f09011e;
    public static final int off = 0x7f09011f;
    public static final int on = 0x7f090120;
    public static final int one = 0x7f090121;
    public static final int outline = 0x7f090122;
    public static final int packed = 0x7f090123;
    public static final int parallax = 0x7f090124;
    public static final int parent = 0x7f090125;
    public static final int parentPanel = 0x7f090126;
    public static final int parent_matrix = 0x7f090127;
    public static final int pauseImage = 0x7f090128;
    public static final int percent = 0x7f090129;
    public static final int pin = 0x7f09012a;
    public static final int play = 0x7f09012b;
    /**
     * Blank final between play and playImage; a longer name with the same prefix sorts after the
     * shorter one, and 'B' sorts below 'I'.
     */
    public static final int playButton;
    public static final int playImage = 0x7f09012d;
    public static final int playLastestPodcasts = 0x7f09012e;
    public static final int playPauseLayout = 0x7f09012f;
    public static final int player = 0x7f090130;
    public static final int player_bar = 0x7f090131;
    public static final int podcast = 0x7f090132;
    public static final int podcastDescription = 0x7f090133;
    /**
     * Blank final between podcastDescription and podcastName.
     */
    public static final int podcastImage;
    public static final int podcastName = 0x7f090135;
    /**
     * Blank final; together with podcastName, podcast_name and podcastnamelabel it is one of four
     * near-identical names, each with its own value.
     */
    public static final int podcastTitle;
    public static final int podcast_name = 0x7f090137;
    /**
     * All-lowercase, so it sorts after podcast_name because '_' sorts below 'n', which puts it at
     * 0x7f090138.
     */
    public static final int podcastnamelabel = 0x7f090138;
    public static final int podcasts = 0x7f090139;
    /**
     * Blank final placed after podcasts; 'e' sorts below 'o', so prev comes before progress.
     */
    public static final int prevEpisodeButton;
    /**
     * Blank final. The progress_ fields that follow are separate fields whose values come right
     * after it, from 0x7f09013c on.
     */
    public static final int progress;
    public static final int progress_circular = 0x7f09013c;
    public static final int progress_container = 0x7f09013d;
    public static final int progress_horizontal = 0x7f09013e;
    public static final int progress_text = 0x7f09013f;
    public static final int quit = 0x7f090140;
    public static final int radio = 0x7f090141;
    public static final int recyclerView = 0x7f090142;
    public static final int refresh = 0x7f090143;
    public static final int refreshEpisodes = 0x7f090144;
    public static final int rewind = 0x7f090145;
    /**
     * Blank final between rewind and right; the name extends rewind, so it sorts directly after
     * it.
     */
    public static final int rewind30Button;
    public static final int right = 0x7f090147;
    public static final int right_icon = 0x7f090148;
    public static final int right_side = 0x7f090149;
    public static final int save_image_matrix = 0x7f09014a;
    public static final int save_non_transition_alpha = 0x7f09014b;
    public static final int save_scale_type = 0x7f09014c;
    public static final int schedule = 0x7f09014d;
    public static final int schedule_title = 0x7f09014e;
    public static final int screen = 0x7f09014f;
    public static final int scroll = 0x7f090150;
    public static final int scrollIndicatorDown = 0x7f090151;
    public static final int scrollIndicatorUp = 0x7f090152;
    public static final int scrollView = 0x7f090153;
    public static final int scrollable = 0x7f090154;
    public static final int search = 0x7f090155;
    public static final int search_badge = 0x7f090156;
    public static final int search_bar = 0x7f090157;
    public static final int search_button = 0x7f090158;
    public static final int search_close_btn = 0x7f090159;
    public static final int search_edit_frame = 0x7f09015a;
    public static final int search_go_btn = 0x7f09015b;
    public static final int search_mag_icon = 0x7f09015c;
    public static final int search_plate = 0x7f09015d;
    public static final int search_src_text = 0x7f09015e;
    public static final int search_voice_btn = 0x7f09015f;
    public static final int secLabel1 = 0x7f090160;
    public static final int secLabel2 = 0x7f090161;
    public static final int select_dialog_listview = 0x7f090162;
    public static final int selected = 0x7f090163;
    public static final int set_button = 0x7f090164;
    public static final int settings = 0x7f090165;
    public static final int shape_background = 0x7f090166;
    public static final int shortcut = 0x7f090167;
    public static final int showCustom = 0x7f090168;
    public static final int showHome = 0x7f090169;
    public static final int showTitle = 0x7f09016a;
    public static final int skipButton = 0x7f09016b;
    public static final int smallLabel = 0x7f09016c;
    public static final int snackbar_action = 0x7f09016d;
    public static final int snackbar_text = 0x7f09016e;
    public static final int snap = 0x7f09016f;
    public static final int snapMargins = 0x7f090170;
    public static final int spacer = 0x7f090171;
    public static final int spherical_view = 0x7f090172;
    public static final int split_action_bar = 0x7f090173;
    public static final int spread = 0x7f090174;
    public static final int spread_inside = 0x7f090175;
    public static final int src_atop = 0x7f090176;
    public static final int src_in = 0x7f090177;
    public static final int src_over = 0x7f090178;
    public static final int standard = 0x7f090179;
    public static final int start = 0x7f09017a;
    public static final int status_bar_latest_event_content = 0x7f09017b;
    public static final int stretch = 0x7f09017c;
    public static final int submenuarrow = 0x7f09017d;
    public static final int submit_area = 0x7f09017e;
    public static final int subscribe = 0x7f09017f;
    public static final int surface_view = 0x7f090180;
    public static final int tabMode = 0x7f090181;
    public static final int tag_accessibility_actions = 0x7f090182;
    public static final int tag_accessibility_clickable_spans = 0x7f090183;
    public static final int tag_accessibility_heading = 0x7f090184;
    public static final int tag_accessibility_pane_title = 0x7f090185;
    public static final int tag_screen_reader_focusable = 0x7f090186;
    public static final int tag_transition_group = 0x7f090187;
    public static final int tag_unhandled_key_event_manager = 0x7f090188;
    public static final int tag_unhandled_key_listeners = 0x7f090189;
    public static final int text = 0x7f09018a;
    public static final int text2 = 0x7f09018b;
    public static final int textSpacerNoButtons = 0x7f09018c;
    public static final int textSpacerNoTitle = 0x7f09018d;
    public static final int textStart = 0x7f09018e;
    public static final int text_input_password_toggle = 0x7f09018f;
    public static final int textinput_counter = 0x7f090190;
    public static final int textinput_error = 0x7f090191;
    public static final int textinput_helper_text = 0x7f090192;
    public static final int texture_view = 0x7f090193;
    public static final int time = 0x7f090194;
    public static final int time_of_day_label = 0x7f090195;
    public static final int time_picker = 0x7f090196;
    public static final int title = 0x7f090197;
    public static final int titleDividerNoCustom = 0x7f090198;
    public static final int title_template = 0x7f090199;
    public static final int toolbar = 0x7f09019a;
    public static final int top = 0x7f09019b;
    public static final int topPanel = 0x7f09019c;
    public static final int touch_outside = 0x7f09019d;
    public static final int transition_current_scene = 0x7f09019e;
    public static final int transition_layout_save = 0x7f09019f;
    public static final int transition_position = 0x7f0901a0;
    public static final int transition_scene_layoutid_cache = 0x7f0901a1;
    public static final int transition_transform = 0x7f0901a2;
    public static final int unchecked = 0x7f0901a3;
    public static final int uniform = 0x7f0901a4;
    public static final int unlabeled = 0x7f0901a5;
    public static final int up = 0x7f0901a6;
    public static final int update_episodes = 0x7f0901a7;
    public static final int useLogo = 0x7f0901a8;
    public static final int vertical = 0x7f0901a9;
    public static final int view_offset_helper = 0x7f0901aa;
    public static final int view_pager = 0x7f0901ab;
    public static final int visible = 0x7f0901ac;
    public static final int volume_item_container = 0x7f0901ad;
    public static final int when_playing = 0x7f0901ae;
    public static final int withText = 0x7f0901af;
    public static final int wrap = 0x7f0901b0;
    public static final int wrap_content = 0x7f0901b1;
    /**
     * Highest value in the table, still below Integer.MAX_VALUE (0x7fffffff), so every identifier
     * here is a positive int. Each value occurs once; if two fields shared a value, code comparing
     * identifiers could not tell them apart.
     */
    public static final int zoom = 0x7f0901b2;

    static {
        // Java runs this block once, during class initialization, before any other class can read
        // these fields. Each of the thirteen blank finals must be assigned here exactly once, or
        // compilation fails. No code in this class reads them earlier, so no caller ever sees the
        // default 0. Each assignment picks the value matching the field's sorted position.
        currentEpisodes = 0x7f090065;
        // One above currentEpisodes and one below current_episodes at 0x7f090067, closing that
        // two-slot gap.
        currentProgress = 0x7f090066;
        // drawer_layout holds 0x7f090087 and edit_query holds 0x7f090089, so this assignment takes
        // the only value between them.
        duration = 0x7f090088;
        // episode holds 0x7f09008e and episodeLabel 0x7f090090, so 0x7f09008f keeps the run
        // unbroken.
        episodeDate = 0x7f09008f;
        // Sits between episodeName at 0x7f090091 and episode_date at 0x7f090093.
        episodeTitle = 0x7f090092;
        // exportPodcasts holds 0x7f0900b2 and fill 0x7f0900b4, so this value is the one left free.
        ff30Button = 0x7f0900b3;
        // newSearch holds 0x7f090118 and none 0x7f09011a; hexadecimal 119 lies between them.
        nextEpisodeButton = 0x7f090119;
        // One above play at 0x7f09012b and one below playImage at 0x7f09012d.
        playButton = 0x7f09012c;
        // Between podcastDescription at 0x7f090133 and podcastName at 0x7f090135.
        podcastImage = 0x7f090134;
        // Between podcastName at 0x7f090135 and podcast_name at 0x7f090137.
        podcastTitle = 0x7f090136;
        // podcasts holds 0x7f090139 and the next assignment gives progress 0x7f09013b, so this
        // value sits between them.
        prevEpisodeButton = 0x7f09013a;
        // One below progress_circular at 0x7f09013c, so the progress fields run in a continuous
        // block.
        progress = 0x7f09013b;
        // Last assignment; it fills the slot between rewind at 0x7f090145 and right at 0x7f090147.
        // After it runs, every value from 0x7f090000 to 0x7f0901b2 belongs to exactly one field.
        rewind30Button = 0x7f090146;
    }
}
