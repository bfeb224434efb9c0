package androidx.loader;

public final class R {
  private R() {}

  public static final class attr {
    public static int alpha = 0x7F010002;

    public static int font = 0x7F01000E;

    public static int fontProviderAuthority = 0x7F01000F;

    public static int fontProviderCerts = 0x7F010010;

    public static int fontProviderFetchStrategy = 0x7F010012;

    public static int fontProviderFetchTimeout = 0x7F010013;

    public static int fontProviderPackage = 0x7F010014;

    public static int fontProviderQuery = 0x7F010015;

    public static int fontStyle = 0x7F010017;

    public static int fontVariationSettings = 0x7F010018;

    public static int fontWeight = 0x7F010019;

    public static int ttcIndex = 0x7F01002F;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 0x7F020004;

    public static int notification_icon_bg_color = 0x7F020005;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 0x7F030000;

    public static int compat_button_inset_vertical_material = 0x7F030001;

    public static int compat_button_padding_horizontal_material = 0x7F030002;

    public static int compat_button_padding_vertical_material = 0x7F030003;

    public static int compat_control_corner_material = 0x7F030004;

    public static int compat_notification_large_icon_max_height = 0x7F030005;

    public static int compat_notification_large_icon_max_width = 0x7F030006;

    public static int notification_action_icon_size = 0x7F030007;

    public static int notification_action_text_size = 0x7F030008;

    public static int notification_big_circle_margin = 0x7F030009;

    public static int notification_content_margin_start = 0x7F03000A;

    public static int notification_large_icon_height = 0x7F03000B;

    public static int notification_large_icon_width = 0x7F03000C;

    public static int notification_main_column_padding_top = 0x7F03000D;

    public static int notification_media_narrow_margin = 0x7F03000E;

    public static int notification_right_icon_size = 0x7F03000F;

    public static int notification_right_side_padding_top = 0x7F030010;

    public static int notification_small_icon_background_padding = 0x7F030011;

    public static int notification_small_icon_size_as_large = 0x7F030012;

    public static int notification_subtext_size = 0x7F030013;

    public static int notification_top_pad = 0x7F030014;

    public static int notification_top_pad_large_text = 0x7F030015;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 0x7F04000C;

    public static int notification_bg = 0x7F04000D;

    public static int notification_bg_low = 0x7F04000E;

    public static int notification_bg_low_normal = 0x7F04000F;

    public static int notification_bg_low_pressed = 0x7F040010;

    public static int notification_bg_normal = 0x7F040011;

    public static int notification_bg_normal_pressed = 0x7F040012;

    public static int notification_icon_background = 0x7F040013;

    public static int notification_template_icon_bg = 0x7F040015;

    public static int notification_template_icon_low_bg = 0x7F040016;

    public static int notification_tile_bg = 0x7F040017;

    public static int notify_panel_notification_icon_bg = 0x7F040018;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 0x7F060021;

    public static int action_divider = 0x7F060022;

    public static int action_image = 0x7F060023;

    public static int action_text = 0x7F060024;

    public static int actions = 0x7F060025;

    public static int async = 0x7F06002D;

    public static int blocking = 0x7F06002F;

    public static int chronometer = 0x7F060031;

    public static int forever = 0x7F060039;

    public static int icon = 0x7F06003F;

    public static int icon_group = 0x7F060040;

    public static int info = 0x7F060041;

    public static int italic = 0x7F060044;

    public static int line1 = 0x7F060046;

    public static int line3 = 0x7F060047;

    public static int normal = 0x7F06004B;

    public static int notification_background = 0x7F06004C;

    public static int notification_main_column = 0x7F06004D;

    public static int notification_main_column_container = 0x7F06004E;

    public static int right_icon = 0x7F060052;

    public static int right_side = 0x7F060053;

    public static int tag_transition_group = 0x7F060063;

    public static int tag_unhandled_key_event_manager = 0x7F060064;

    public static int tag_unhandled_key_listeners = 0x7F060065;

    public static int text = 0x7F060067;

    public static int text2 = 0x7F060068;

    public static int time = 0x7F060069;

    public static int title = 0x7F06006A;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 0x7F070000;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 0x7F080003;

    public static int notification_action_tombstone = 0x7F080004;

    public static int notification_template_custom_big = 0x7F080005;

    public static int notification_template_icon_group = 0x7F080006;

    public static int notification_template_part_chronometer = 0x7F080007;

    public static int notification_template_part_time = 0x7F080008;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 0x7F0A001A;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 0x7F0B0003;

    public static int TextAppearance_Compat_Notification_Info = 0x7F0B0004;

    public static int TextAppearance_Compat_Notification_Line2 = 0x7F0B0005;

    public static int TextAppearance_Compat_Notification_Time = 0x7F0B0006;

    public static int TextAppearance_Compat_Notification_Title = 0x7F0B0007;

    public static int Widget_Compat_NotificationActionContainer = 0x7F0B0009;

    public static int Widget_Compat_NotificationActionText = 0x7F0B000A;

    private style() {}
  }

  public static final class styleable {
    public static int[] ColorStateListItem = {0x010101A5, 0x0101031F, 0x01010647, 0x7F010002, 0x7F01001B};

    public static int ColorStateListItem_alpha = 3;

    public static int ColorStateListItem_android_alpha = 1;

    public static int ColorStateListItem_android_color = 0;

    public static int ColorStateListItem_android_lStar = 2;

    public static int ColorStateListItem_lStar = 4;

    public static int[] FontFamily = {0x7F01000F, 0x7F010010, 0x7F010011, 0x7F010012, 0x7F010013, 0x7F010014,
        0x7F010015, 0x7F010016};

    public static int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053F, 0x0101056F, 0x01010570, 0x7F01000E,
        0x7F010017, 0x7F010018, 0x7F010019, 0x7F01002F};

    public static int FontFamilyFont_android_font = 0;

    public static int FontFamilyFont_android_fontStyle = 2;

    public static int FontFamilyFont_android_fontVariationSettings = 4;

    public static int FontFamilyFont_android_fontWeight = 1;

    public static int FontFamilyFont_android_ttcIndex = 3;

    public static int FontFamilyFont_font = 5;

    public static int FontFamilyFont_fontStyle = 6;

    public static int FontFamilyFont_fontVariationSettings = 7;

    public static int FontFamilyFont_fontWeight = 8;

    public static int FontFamilyFont_ttcIndex = 9;

    public static int FontFamily_fontProviderAuthority = 0;

    public static int FontFamily_fontProviderCerts = 1;

    public static int FontFamily_fontProviderFallbackQuery = 2;

    public static int FontFamily_fontProviderFetchStrategy = 3;

    public static int FontFamily_fontProviderFetchTimeout = 4;

    public static int FontFamily_fontProviderPackage = 5;

    public static int FontFamily_fontProviderQuery = 6;

    public static int FontFamily_fontProviderSystemFontFamily = 7;

    public static int[] GradientColor = {0x0101019D, 0x0101019E, 0x010101A1, 0x010101A2, 0x010101A3, 0x010101A4,
        0x01010201, 0x0101020B, 0x01010510, 0x01010511, 0x01010512, 0x01010513};

    public static int[] GradientColorItem = {0x010101A5, 0x01010514};

    public static int GradientColorItem_android_color = 0;

    public static int GradientColorItem_android_offset = 1;

    public static int GradientColor_android_centerColor = 7;

    public static int GradientColor_android_centerX = 3;

    public static int GradientColor_android_centerY = 4;

    public static int GradientColor_android_endColor = 1;

    public static int GradientColor_android_endX = 10;

    public static int GradientColor_android_endY = 11;

    public static int GradientColor_android_gradientRadius = 5;

    public static int GradientColor_android_startColor = 0;

    public static int GradientColor_android_startX = 8;

    public static int GradientColor_android_startY = 9;

    public static int GradientColor_android_tileMode = 6;

    public static int GradientColor_android_type = 2;

    private styleable() {}
  }
}
