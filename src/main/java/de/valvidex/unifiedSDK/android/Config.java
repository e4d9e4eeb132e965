/*
 * Holds the SDK's shared settings as public, non-final static fields: Android color and dimension
 * resource identifiers taken from R, plus flags and text values for the SDK setup. Nothing in this
 * class reads or writes them, so each field keeps its default until other code assigns it, and a
 * new value is seen by every later reader in the same process.
 */
package de.valvidex.unifiedSDK.android;

public class Config {
    /****************************************************/
    /* Colors */
    /****************************************************/
    public static int BG_PRIMARY_COLOR = R.color.bgPrimaryColor;
    /**
     * Each color field stores a resource identifier, not a color value, so it must be resolved
     * through the Android resources; the identifier is copied from R when this class is
     * initialized, so later changes to the R field do not reach it.
     */
    public static int PRIMARY_VARIANT_COLOR = R.color.primaryVariantColor;
    public static int PRIMARY_COLOR = R.color.primaryColor;
    public static int PRIMARY_TEXT_COLOR = R.color.primarytextColor;
    public static int SECONDARY_TEXT_COLOR = R.color.secondarytextColor;

    public static int CHOOSER_PAGE_TITLE_COLOR = R.color.chooserPageTitleColor;
    public static int CHOOSER_PAGE_TITLE_PRODUCT_COLOR = R.color.chooserPageTitleProductColor;
    public static int CHOOSER_PAGE_DESC_PRODUCT_COLOR = R.color.chooserPageDescProductColor;
    public static int CHOOSER_PAGE_DIVIDER_PRODUCT_COLOR = R.color.chooserPageProductDividerColor;
    public static int CHOOSER_PAGE_PREFERED_PRODUCT_TEXT_COLOR = R.color.chooserPagePreferedProductTextColor;
    public static int CHOOSER_PAGE_PREFERED_PRODUCT_BACKGROUND_COLOR = R.color.chooserPagePreferedProductBackgroundColor;
    public static int CHOOSER_PAGE_TIME_RODUCT_COLOR = R.color.chooserPageTimeProductColor;
    public static int CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR = R.color.chooserPageAnimationProductColor;

    /****************************************************/
    /* Dimensions */
    /****************************************************/
    public static Integer CHOOSE_PAGE_TITLE_TEXT_SIZE = R.dimen.chooser_page_title_text_size;
    /**
     * Dimension fields are boxed Integer values filled by autoboxing the R identifiers; they can
     * be set to null, and unboxing a null one throws a NullPointerException.
     */
    public static Integer HELP_PAGE_TITLE_TEXT_SIZE = R.dimen.help_page_title_text_size;
    public static Integer CHOOSE_PAGE_PRODUCT_TITLE_TEXT_SIZE = R.dimen.product_title_text_size;
    public static Integer CHOOSE_PAGE_PRODUCT_DESC_TEXT_SIZE = R.dimen.product_desc_text_size;
    public static Integer CHOOSE_PAGE_PRODUCT_TIME_TEXT_SIZE = R.dimen.product_time_text_size;
    public static Integer CHOOSE_PAGE_PRODUCT_PREFERED_TEXT_SIZE = R.dimen.product_preferred_text_size;
    public static Integer CHOOSE_PAGE_PRODUCT_RADIUS_CORNER = R.dimen.choose_page_product_radius_corner;
    public static Integer CHOOSE_PAGE_PREFERRED_PRODUCT_RADIUS_CORNER = R.dimen.choose_page_preferred_product_radius_corner;

    /*****************************************************/
    /*                SDK Configuration                  */
    /*****************************************************/
    public static boolean LASTPRODUCT = false;
    /**
     * Text settings start as empty strings rather than null, so string methods can be called on
     * them before any assignment.
     */
    public static String APP_ID = "";
    /**
     * Starts on the DEV constant of UnifiedSDK.Server until reassigned.
     */
    public static UnifiedSDK.Server CURRENT_SERVER = UnifiedSDK.Server.DEV;
    public static String E_SIGNING_SECRET = "";
    public static boolean NFC_SUPPORT = false;
    public static boolean EID_CONFIG = false;
    public static boolean IS_Auto_Ident = false;
    public static boolean AI_QES_BANKTRANSFER = false;
    public static boolean VI_CONFIG = false;
    public static boolean ENABLE_QES_EID = false;
    public static boolean ENABLE_ID_CAPTURE_EID = false;
    public static boolean VIDEO_IDENT_PLUS_SEGMENTATIONANDCLASSIFICATION = false;
    public static boolean EID_REROUTING = false;
    public static boolean OFFICE_HOUR = false;
    /**
     * Defaults to an empty array rather than null, so a loop over it runs zero times.
     */
    public static String[] IDNOW_PRODUCT = {};
    public static String CUSTOM_LOG_APPKEY = "";
    public static String CUSTOM_LOG_URL = "";
    public static String USER_PHONE_NO = "";
    public static boolean ONLY_ONE_PRODUCT = false;
    public static boolean ENABLE_PIN_CHANGE = false;
    public static String CALLBACK_AI = "";

}
