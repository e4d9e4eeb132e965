package de.valvidex.unifiedSDK.android;

public final class R {
  private R() {}

  public static final class color {
    public static int bgPrimaryColor=2131099698;
    public static int bgSecondaryColor=2131099699;
    public static int black=2131099701;
    public static int chooserPageAnimationProductColor=2131099765;
    public static int chooserPageDescProductColor=2131099766;
    public static int chooserPagePreferedProductBackgroundColor=2131099767;
    public static int chooserPagePreferedProductTextColor=2131099768;
    public static int chooserPageProductDividerColor=2131099769;
    public static int chooserPageTimeProductColor=2131099770;
    public static int chooserPageTitleColor=2131099771;
    public static int chooserPageTitleProductColor=2131099772;
    public static int logo_dot=2131099987;
    public static int logo_fill=2131099988;
    public static int lottieColor=2131099989;
    public static int primaryColor=2131100513;
    public static int primaryVariantColor=2131100514;
    public static int primarytextColor=2131100523;
    public static int purple_200=2131100529;
    public static int purple_500=2131100530;
    public static int purple_700=2131100531;
    public static int secondarytextColor=2131100562;
    public static int teal_200=2131100576;
    public static int teal_700=2131100577;
    public static int white=2131100615;

    private color() {}
  }
  public static final class dimen {
    public static int choose_page_preferred_product_radius_corner=2131165275;
    public static int choose_page_product_radius_corner=2131165276;
    public static int chooser_page_title_text_size=2131165277;
    public static int fab_margin=2131165359;
    public static int help_page_title_text_size=2131165364;
    public static int product_desc_text_size=2131165885;
    public static int product_preferred_text_size=2131165886;
    public static int product_time_text_size=2131165887;
    public static int product_title_text_size=2131165888;

    private dimen() {}
  }
  public static final class drawable {
    public static int background_chooser_page_favorite=2131230829;
    public static int background_chooser_page_product=2131230830;
    public static int background_item=2131230832;
    public static int ic_launcher_background=2131231240;
    public static int ic_launcher_foreground=2131231241;
    public static int question=2131231622;
    public static int rounded_background_grey=2131231633;
    public static int rounded_button_disable=2131231643;
    public static int vertical_divider=2131231669;

    private drawable() {}
  }
  public static final class font {
    public static int polysansneutral=2131296257;

    private font() {}
  }
  public static final class id {
    public static int FirstFragment=2131361802;
    public static int SecondFragment=2131361813;
    public static int action_FirstFragment_to_SecondFragment=2131361877;
    public static int action_SecondFragment_to_FirstFragment=2131361878;
    public static int arrow_chooser_prodcut=2131361936;
    public static int bottom_sheet_cancel_cross=2131361968;
    public static int bottomsheet_title=2131361998;
    public static int chooser_background_product=2131362171;
    public static int chooser_help=2131362177;
    public static int chooser_page_title=2131362183;
    public static int chooser_prefered_product=2131362187;
    public static int chooser_product_desc=2131362188;
    public static int chooser_product_time=2131362189;
    public static int chooser_product_title=2131362190;
    public static int icon=2131362562;
    public static int idmethod_layout=2131362616;
    public static int idnowProgressBar=2131362617;
    public static int item_corner=2131362687;
    public static int nav_graph=2131362833;
    public static int powered_by_idnow_progress=2131362971;
    public static int productAnimation=2131362977;
    public static int productDivider=2131362978;
    public static int productLayout=2131362979;
    public static int productList=2131362980;
    public static int progress_gif=2131362997;
    public static int used_logo_eid=2131363367;

    private id() {}
  }
  public static final class layout {
    public static int activity_chooser_page=2131558433;
    public static int help_chooser_page=2131558506;
    public static int item_product=2131558572;

    private layout() {}
  }
  public static final class mipmap {
    public static int ic_launcher=2131689472;
    public static int ic_launcher_round=2131689473;

    private mipmap() {}
  }
  public static final class navigation {
    public static int nav_graph=2131755008;

    private navigation() {}
  }
  public static final class string {
    public static int app_name=2131951748;
    public static int autoident_desc=2131951762;
    public static int autoident_timer=2131951763;
    public static int autoident_title=2131951764;
    public static int first_fragment_label=2131952089;
    public static int hello_first_fragment=2131952124;
    public static int hello_second_fragment=2131952125;
    public static int network_connection_failure=2131952302;
    public static int next=2131952304;
    public static int prefered=2131952463;
    public static int previous=2131952465;
    public static int second_fragment_label=2131952619;
    public static int title_activity_entry_unified=2131952713;
    public static int title_ai_bank_text_unified_chooser_page=2131952726;
    public static int title_ai_bank_text_unified_chooser_page_time=2131952727;
    public static int title_ai_bank_text_unified_quit_alert_desc=2131952728;
    public static int title_ai_bank_text_unified_quit_alert_quit=2131952729;
    public static int title_ai_bank_text_unified_quit_alert_title=2131952730;
    public static int title_ai_bank_text_unified_quit_alert_try_other=2131952731;
    public static int title_ai_photo_text_unified_chooser_page=2131952732;
    public static int title_ai_photo_text_unified_chooser_page_time=2131952733;
    public static int title_eid_text_unified_chooser_page=2131952735;
    public static int title_eid_text_unified_chooser_page_time=2131952736;
    public static int title_text_unified_chooser_help=2131952743;
    public static int title_text_unified_chooser_page=2131952744;
    public static int title_vi_text_unified_chooser_page=2131952745;
    public static int title_vi_text_unified_chooser_page_time=2131952746;
    public static int unified_chooser_help_ai_bank_desc=2131952756;
    public static int unified_chooser_help_ai_photo_desc=2131952757;
    public static int unified_chooser_help_desc=2131952758;
    public static int unified_chooser_help_eid_bank_desc=2131952759;
    public static int unified_chooser_help_vi_bank_desc=2131952760;

    private string() {}
  }
  public static final class style {
    public static int Theme_IDnowApp=2132017740;
    public static int Theme_IDnowApp_AppBarOverlay=2132017741;
    public static int Theme_IDnowApp_NoActionBar=2132017742;
    public static int Theme_IDnowApp_PopupOverlay=2132017743;

    private style() {}
  }
}
