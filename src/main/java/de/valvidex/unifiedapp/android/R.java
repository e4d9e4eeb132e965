package de.valvidex.unifiedapp.android;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int bgPrimaryColor = 0x7f060032;
    public static int bgSecondaryColor = 0x7f060033;
    public static int primaryColor = 0x7f060361;
    public static int primaryVariantColor = 0x7f060362;
    public static int primarytextColor = 0x7f06036b;
    public static int secondarytextColor = 0x7f060392;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 0x7f070052;
    public static int activity_vertical_margin = 0x7f070053;
    public static int auto_focus_icon_size = 0x7f070055;
    public static int default_circle_indicator_radius = 0x7f070069;
    public static int default_circle_indicator_stroke_width = 0x7f07006a;
    public static int default_line_indicator_gap_width = 0x7f07006c;
    public static int default_line_indicator_line_width = 0x7f07006d;
    public static int default_line_indicator_stroke_width = 0x7f07006e;
    public static int default_title_indicator_clip_padding = 0x7f07006f;
    public static int default_title_indicator_footer_indicator_height = 0x7f070070;
    public static int default_title_indicator_footer_indicator_underline_padding = 0x7f070071;
    public static int default_title_indicator_footer_line_height = 0x7f070072;
    public static int default_title_indicator_footer_padding = 0x7f070073;
    public static int default_title_indicator_text_size = 0x7f070074;
    public static int default_title_indicator_title_padding = 0x7f070075;
    public static int default_title_indicator_top_padding = 0x7f070076;
  }

  public static final class drawable {
    private drawable() {}

    public static int background_buttons = 0x7f08006b;
    public static int ic_launcher_background = 0x7f080208;
    public static int ic_launcher_foreground = 0x7f080209;
    public static int ic_notification = 0x7f080213;
    public static int idonw_avatar = 0x7f080348;
    public static int logo = 0x7f08034a;
  }

  public static final class font {
    private font() {}

    public static int polysansneutral = 0x7f090001;
  }

  public static final class id {
    private id() {}

    public static int buttonStart = 0x7f0a00f2;
    public static int editTextCode = 0x7f0a0252;
    public static int home_page_description_vip = 0x7f0a02f9;
    public static int linLayoutBottom_vip = 0x7f0a039b;
    public static int main_logo = 0x7f0a03c7;
    public static int parent = 0x7f0a0466;
    public static int used_logo_gif = 0x7f0a0628;
    public static int video_ident_plus_layout = 0x7f0a064b;
    public static int viewHeader_vip = 0x7f0a0653;
  }

  public static final class layout {
    private layout() {}

    public static int activity_splash = 0x7f0d0034;
    public static int activity_start = 0x7f0d0035;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;
    public static int ic_launcher_round = 0x7f0f0001;
    public static int qonto = 0x7f0f0002;
  }

  public static final class raw {
    private raw() {}

    public static int qonto_logo = 0x7f120045;
    public static int static_logo = 0x7f120046;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f130084;
    public static int permission_intro = 0x7f1302d8;
    public static int permission_read_sms = 0x7f1302d9;
    public static int start_screen_accept_vip = 0x7f13041f;
    public static int start_screen_description = 0x7f130420;
    public static int start_screen_placeholder = 0x7f130422;
    public static int start_screen_wrong_format_dialog_content = 0x7f130423;
    public static int start_screen_wrong_format_dialog_title = 0x7f130424;
  }

  public static final class style {
    private style() {}

    public static int Theme_IDnowApp = 0x7f14024c;
  }
}
