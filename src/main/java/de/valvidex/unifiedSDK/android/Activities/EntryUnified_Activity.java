/*
 * Runs the entry screen of a unified identification flow: it checks the transaction status, loads
 * company settings into static Config fields, then either starts one product at once or shows a
 * chooser list. Control moves through chained Retrofit callbacks: status check, then settings,
 * then last used product, then the preferred next product, whose answer picks the core SDK, the
 * video SDK or the eID SDK. State is shared through static Config fields such as IDNOW_PRODUCT,
 * LASTPRODUCT and CALLBACK_AI, which the callbacks and onIdentResult write and onActivityResult
 * reads. The activity ends by setting a result code with extras and finishing, while result code 7
 * usually brings the user back to the chooser. Failed calls show error dialogs; those from the
 * status and last-product calls are given customerCall, which reruns the chain from server
 * selection.
 */
package de.valvidex.unifiedSDK.android.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.valvidex.android.eid.Adapters.CustomLinearLayoutManager;
import de.valvidex.android.eid.eIDSdk;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.sdk.Activities.Model_eIDData;
import de.valvidex.sdk.util.Util_UtilRetrofit;
import de.valvidex.sdk.util.Util_UtilUI;
import de.valvidex.unifiedSDK.android.Config;
import de.valvidex.unifiedSDK.android.R;
import de.valvidex.unifiedSDK.android.UnifiedSDK;
import de.valvidex.unifiedSDK.android.adapters.ListProductAdapter;
import de.valvidex.unifiedSDK.android.models.Models_OfficeHours;
import de.valvidex.unifiedSDK.android.models.Models_PreferredNextProduct;
import de.valvidex.unifiedSDK.android.models.Models_Settings;
import de.valvidex.unifiedSDK.android.models.Models_SpecificProduct;
import de.valvidex.unifiedSDK.android.models.Models_Status;
import de.valvidex.unifiedSDK.android.models.Models_UnifiedIdentCustomColors;
import de.valvidex.unifiedSDK.android.models.Models_UnifiedIdentCustomSizes;
import de.valvidex.unifiedSDK.android.network.IDnowRestClient;
import de.valvidex.unifiedSDK.android.network.Network_RESTCalls;
import de.valvidex.unifiedSDK.android.utils.Res;
import de.valvidex.unifiedSDK.android.utils.Util_Strings;
import de.valvidex.unifiedSDK.android.utils.Util_Util;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EntryUnified_Activity extends Activity implements IDnowSDK.IDnowResultListener {
    private static final String TAG = "AI SDK";
    /**
     * Set to this activity in onCreate; the callbacks, dialogs and SDK calls below use it as their
     * Context.
     */
    private Context context;
    TextView chooser_page_title;
    LottieAnimationView used_logo;
    LottieAnimationView progress_gif;
    /**
     * Loading overlay; in the shown code it is always switched together with idmethod_layout, so
     * one of the two is visible at a time.
     */
    FrameLayout idnowProgressBar;
    LottieAnimationView chooser_page_help;
    LottieAnimationView powered_by_idnow;
    public RecyclerView listProducts;
    BottomSheetDialog bottomSheetDialog;
    /**
     * Holds the product chooser; it is hidden from onCreate until showChooserAgain makes it
     * visible.
     */
    LinearLayout idmethod_layout;
    private ListProductAdapter listProductAdapter;

    private Res res;
    /**
     * Localized texts keyed by message id; loaded in onCreate, loaded again once a company
     * shortname is stored, and handed to the eID SDK.
     */
    private Map<String, String> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooser_page);
        context = this;
        used_logo = findViewById(R.id.used_logo_eid);
        used_logo.setAnimation("static_logo.json");
        chooser_page_title = findViewById(R.id.chooser_page_title);

        chooser_page_help = findViewById(R.id.chooser_help);

        powered_by_idnow = findViewById(de.valvidex.sdk.R.id.powered_by_idnow_progress);
        powered_by_idnow.setAnimation("static_powered_by_idnow.json");
        powered_by_idnow.playAnimation();
        String info = Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.help", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_EID_HELP);
        SpannableString content = new SpannableString(info);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        chooser_page_help.setAnimation("static_question_mark.json");
        chooser_page_help.playAnimation();
        chooser_page_help.setScaleY((float) 1);
        chooser_page_help.setScaleY((float) 1);
        idnowProgressBar = findViewById(R.id.idnowProgressBar);
        idmethod_layout = findViewById(R.id.idmethod_layout);
        // The screen starts in its loading state: the chooser stays hidden until the REST calls
        // decide whether to list products or start one directly.
        idmethod_layout.setVisibility(View.GONE);
        progress_gif = findViewById(R.id.progress_gif);
        idnowProgressBar.setVisibility(View.VISIBLE);

        listProducts = findViewById(R.id.productList);

        // Messages are loaded before any company id may be stored; getOfficeHours reloads them
        // after it stores one.
        messages = UnifiedSDK.getInstance().getMessages(true, context);
        // Starts the REST chain; onStart runs after onCreate and starts the spinner, so it plays
        // while the calls are pending.
        prepareRESTCall();
    }

    /**
     * Opens the system NFC settings screen in a new task.
     */
    public void openNfcSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows help as a bottom sheet listing Config.IDNOW_PRODUCT in HELP mode. It is reached
     * through the help icon, whose listener is set only after the settings have filled that array.
     */
    public void loadHelpScreen() {

        View bottomSheettView = getLayoutInflater().inflate(R.layout.help_chooser_page, null);
        bottomSheetDialog = new BottomSheetDialog(context, de.valvidex.android.eid.R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(bottomSheettView);
        // Not cancelable, so back press and taps outside do not close the sheet; the cross button
        // dismisses it.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
        ImageButton cancel_button_statement = bottomSheetDialog.findViewById(R.id.bottom_sheet_cancel_cross);
        TextView bottomsheet_title = bottomSheetDialog.findViewById(R.id.bottomsheet_title);

        RecyclerView productlist = bottomSheetDialog.findViewById(R.id.productList);
        bottomsheet_title.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.help.desc", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_HELP_DESC));
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        productlist.setLayoutManager(linearLayoutManager);
        productlist.setAdapter(new ListProductAdapter(Config.IDNOW_PRODUCT, context,"HELP"));
        cancel_button_statement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Entry point of the REST chain, and also what customerCall reruns. Server selection for the
     * transaction token runs first; every call in this class then builds its host from
     * Config.CURRENT_SERVER.getApiHost.
     */
    public void prepareRESTCall() {
        Util_Util.handleServerselection(UnifiedSDK.getTransactionToken(context));
        getCustomerRESTCall();
    }

    /**
     * Retry action given to handleRestCallFailure's dialogs; it reruns the whole chain from server
     * selection and the status check, not only the call that failed.
     */
    private final Runnable customerCall = new Runnable() {
        @Override
        public void run() {
            prepareRESTCall();
        }
    };
    private final Runnable startRESTCallRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Fetches company settings and copies them into static Config fields before building the
     * chooser. The lookup key is the stored company id when there is one, otherwise the
     * transaction token; both cases use the same getCompanyShortname call and callback.
     */
    private void getOfficeHours() {

        final String endpoint = Config.CURRENT_SERVER.getApiHost(UnifiedSDK.getTransactionToken(context));
        Network_RESTCalls restCalls = IDnowRestClient.getRestClient().getCallsForEndpoint(endpoint, UnifiedSDK.getInstance().getAppContext());
        Callback<Models_OfficeHours> modelsOfficeHoursCallback = new Callback<Models_OfficeHours>() {
            @Override
            public void success(Models_OfficeHours models_officeHours, Response response) {
                // A non-empty shortname becomes the stored company id, so later lookups use it,
                // and the messages are reloaded for that company.
                if(!models_officeHours.getShortname().equals("")){
                    UnifiedSDK.setCompanyId(models_officeHours.getShortname(),context);
                    messages =  UnifiedSDK.getInstance().getMessages(true,context);
                }
                Models_Settings modelSettings = models_officeHours.getSettings();
                // These flags are global; getEIDConfig overwrites the eID ones with settings
                // fetched for the EID product's own token.
                Config.OFFICE_HOUR = models_officeHours.isOfficeOpen();
                Config.EID_REROUTING = modelSettings.isEnableEIDRerouting();
                Config.ENABLE_QES_EID = modelSettings.isEnableEIDQES();
                Config.ENABLE_ID_CAPTURE_EID = modelSettings.isEnableIDCaptureEID();
                Config.ENABLE_PIN_CHANGE = modelSettings.isEnablePINChange();

                // Custom colors from the backend take priority; otherwise the packaged color
                // resources are read as text and parsed. Color.parseColor throws
                // IllegalArgumentException on text it cannot parse, from either source.
                if (modelSettings.getCustomColors() != null) {
                    Models_UnifiedIdentCustomColors modelSettingsCustomColor = modelSettings.getCustomColors();
                    Config.PRIMARY_COLOR = Color.parseColor(modelSettingsCustomColor.getPrimaryColor());
                    Config.PRIMARY_VARIANT_COLOR = Color.parseColor(modelSettingsCustomColor.getPrimaryVariantColor());
                    Config.BG_PRIMARY_COLOR = Color.parseColor(modelSettingsCustomColor.getBgPrimaryColor());
                    Config.PRIMARY_TEXT_COLOR = Color.parseColor(modelSettingsCustomColor.getPrimarytextColor());
                    Config.SECONDARY_TEXT_COLOR = Color.parseColor(modelSettingsCustomColor.getSecondarytextColor());
                    Config.CHOOSER_PAGE_PREFERED_PRODUCT_TEXT_COLOR = Color.parseColor(modelSettingsCustomColor.getChooserPagePreferedProductTextColor());
                    Config.CHOOSER_PAGE_PREFERED_PRODUCT_BACKGROUND_COLOR = Color.parseColor(modelSettingsCustomColor.getChooserPagePreferedProductBackgroundColor());
                    Config.CHOOSER_PAGE_TIME_RODUCT_COLOR = Color.parseColor(modelSettingsCustomColor.getChooserPageTimeProductColor());
                    Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR = Color.parseColor(modelSettingsCustomColor.getChooserPageAnimationProductColor());
                    Config.CHOOSER_PAGE_TITLE_COLOR = Color.parseColor(modelSettingsCustomColor.getChooserPageTitleColor());
                    Config.CHOOSER_PAGE_TITLE_PRODUCT_COLOR = Color.parseColor(modelSettingsCustomColor.getChooserPageTitleProductColor());
                    Config.CHOOSER_PAGE_DESC_PRODUCT_COLOR = Color.parseColor(modelSettingsCustomColor.getChooserPageDescProductColor());
                    Config.CHOOSER_PAGE_DIVIDER_PRODUCT_COLOR = Color.parseColor(modelSettingsCustomColor.getChooserPageProductDividerColor());

                } else {
                    Config.PRIMARY_COLOR = Color.parseColor(getResources().getString(R.color.primaryColor));
                    Config.PRIMARY_VARIANT_COLOR = Color.parseColor(getResources().getString(R.color.primaryVariantColor));
                    Config.BG_PRIMARY_COLOR = Color.parseColor(getResources().getString(R.color.bgPrimaryColor));
                    Config.PRIMARY_TEXT_COLOR = Color.parseColor(getResources().getString(R.color.primarytextColor));
                    Config.SECONDARY_TEXT_COLOR = Color.parseColor(getResources().getString(R.color.secondarytextColor));
                    Config.CHOOSER_PAGE_PREFERED_PRODUCT_TEXT_COLOR = Color.parseColor(getResources().getString(R.color.chooserPagePreferedProductTextColor));
                    Config.CHOOSER_PAGE_PREFERED_PRODUCT_BACKGROUND_COLOR = Color.parseColor(getResources().getString(R.color.chooserPagePreferedProductBackgroundColor));
                    Config.CHOOSER_PAGE_TIME_RODUCT_COLOR = Color.parseColor(getResources().getString(R.color.chooserPageTimeProductColor));
                    Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR = Color.parseColor(getResources().getString(R.color.chooserPageAnimationProductColor));
                    Config.CHOOSER_PAGE_TITLE_COLOR = Color.parseColor(getResources().getString(R.color.chooserPageTitleColor));
                    Config.CHOOSER_PAGE_TITLE_PRODUCT_COLOR = Color.parseColor(getResources().getString(R.color.chooserPageTitleProductColor));
                    Config.CHOOSER_PAGE_DESC_PRODUCT_COLOR = Color.parseColor(getResources().getString(R.color.chooserPageDescProductColor));
                    Config.CHOOSER_PAGE_DIVIDER_PRODUCT_COLOR = Color.parseColor(getResources().getString(R.color.chooserPageProductDividerColor));
                }
                // Each size arrives as a string, is parsed as an integer and used as a dimension
                // resource id, which getDimensionPixelSize turns into pixels. A non-numeric string
                // throws NumberFormatException, and an id with no dimension resource throws
                // Resources.NotFoundException. Without custom sizes the Config size fields keep
                // their current values.
                if (modelSettings.getModels_unifiedIdentCustomSizes() != null) {
                    Models_UnifiedIdentCustomSizes customizedSizes = modelSettings.getModels_unifiedIdentCustomSizes();
                    Config.CHOOSE_PAGE_TITLE_TEXT_SIZE = context.getResources().getDimensionPixelSize(Integer.parseInt(customizedSizes.getChooserPageTitleTextSize()));
                    Config.HELP_PAGE_TITLE_TEXT_SIZE = context.getResources().getDimensionPixelSize(Integer.parseInt(customizedSizes.getHelpPageTitleTextSize()));
                    Config.CHOOSE_PAGE_PRODUCT_TITLE_TEXT_SIZE = context.getResources().getDimensionPixelSize(Integer.parseInt(customizedSizes.getChooserPageProductTitleTextSize()));
                    Config.CHOOSE_PAGE_PRODUCT_DESC_TEXT_SIZE = context.getResources().getDimensionPixelSize(Integer.parseInt(customizedSizes.getChooserPageProductDescTextSize()));
                    Config.CHOOSE_PAGE_PRODUCT_TIME_TEXT_SIZE = context.getResources().getDimensionPixelSize(Integer.parseInt(customizedSizes.getChooserPageProductTimeTextSize()));
                    Config.CHOOSE_PAGE_PRODUCT_PREFERED_TEXT_SIZE = context.getResources().getDimensionPixelSize(Integer.parseInt(customizedSizes.getChooserPageProductPreferredTextSize()));
                    Config.CHOOSE_PAGE_PRODUCT_RADIUS_CORNER = context.getResources().getDimensionPixelSize(Integer.parseInt(customizedSizes.getChooserPageProductRadiusCornerSize()));
                    Config.CHOOSE_PAGE_PREFERRED_PRODUCT_RADIUS_CORNER = context.getResources().getDimensionPixelSize(Integer.parseInt(customizedSizes.getChooserPagePreferredProductRadiusCornerSize()));
                }
                // getVideoIdentPlus is read only when the feature is enabled; otherwise the
                // segmentation flag keeps its earlier value.
                if (modelSettings.isVideoIdentPlusEnabled()) {
                    Config.VIDEO_IDENT_PLUS_SEGMENTATIONANDCLASSIFICATION = modelSettings.getVideoIdentPlus().isSegmentationAndClassification();
                }
                // Only settings with a unified ident block lead to a product list; without one the
                // product array is cleared and a 500 dialog is shown, and the chain goes no
                // further.
                if (modelSettings.getUnifiedIdent() != null) {
                    chooser_page_title.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.page.title", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_PAGE_TITLE));
                    chooser_page_title.setTextColor(Config.CHOOSER_PAGE_TITLE_COLOR);
                    // Config.IDNOW_PRODUCT holds product codes as strings; the help sheet and the
                    // 404 path of getLastProductRESTCall read it later.
                    Config.IDNOW_PRODUCT = modelSettings.getUnifiedIdent().getProducts();
                    listProducts.setLayoutManager(new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                    listProductAdapter = new ListProductAdapter(Config.IDNOW_PRODUCT, context,"CHOOSER");
                    listProductAdapter.setProductItemClickListener(this);
                    listProducts.setAdapter(listProductAdapter);
                    // The help icon gets its listener only here, so it does nothing until the
                    // settings have filled the product list.
                    chooser_page_help.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadHelpScreen();
                        }
                    });
                    // The chooser is built but stays hidden; the last-product call decides whether
                    // to show it or start a product.
                    getLastProductRESTCall();
                } else {
                    Config.IDNOW_PRODUCT = null;
                    Util_UtilUI.showRESTCallErrorDialog(context, 500, true, startRESTCallRunnable, null, true, false, "");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Unlike handleRestCallFailure, this path and the one in getEIDConfig pass
                // startRESTCallRunnable and put the printed error text in the last argument. A
                // response passes its HTTP status; an error with no response passes 0.
                stopProgressAnimatioon();
                String descTrs = Util_UtilRetrofit.printRetrofitError(error);
                if (error != null && error.getResponse() != null) {
                    Util_UtilUI.showRESTCallErrorDialog(context, error.getResponse().getStatus(), false, startRESTCallRunnable, "", true, false, descTrs);
                } else {
                    Util_UtilUI.showRESTCallErrorDialog(context, 0, true, startRESTCallRunnable, "", false, false, descTrs);
                }
            }
        };
        // Null and empty both count as no stored company id, and then the transaction token is
        // used as the key.
        if (UnifiedSDK.getCompanyId(context) == null || UnifiedSDK.getCompanyId(context).isEmpty()) {
            restCalls.getCompanyShortname(UnifiedSDK.getTransactionToken(context), modelsOfficeHoursCallback);
        } else {
            restCalls.getCompanyShortname(UnifiedSDK.getCompanyId(context), modelsOfficeHoursCallback);
        }

    }

    /**
     * Runs for an EID product: fetches settings again, with the product's internal token as both
     * lookup key and endpoint token, then configures and starts the eID SDK. The shortname and
     * internal token come from the product data, while the unified transaction token is passed on
     * separately through setUnifiedToken.
     */
    private void getEIDConfig(final String finalTransactionToken, final Models_SpecificProduct specificProduct) {
        final String endpoint = Config.CURRENT_SERVER.getApiHost(finalTransactionToken);
        Network_RESTCalls restCalls = IDnowRestClient.getRestClient().getCallsForEndpoint(endpoint, UnifiedSDK.getInstance().getAppContext());

        Callback<Models_OfficeHours> modelsOfficeHoursCallback = new Callback<Models_OfficeHours>() {
            @Override
            public void success(Models_OfficeHours models_officeHours, Response response) {
                Models_Settings modelSettings = models_officeHours.getSettings();
                Config.EID_REROUTING = modelSettings.isEnableEIDRerouting();
                Config.ENABLE_QES_EID = modelSettings.isEnableEIDQES();
                Config.ENABLE_ID_CAPTURE_EID = modelSettings.isEnableIDCaptureEID();
                Config.ENABLE_PIN_CHANGE = modelSettings.isEnablePINChange();
                if (modelSettings.isVideoIdentPlusEnabled()) {
                    Config.VIDEO_IDENT_PLUS_SEGMENTATIONANDCLASSIFICATION = modelSettings.getVideoIdentPlus().isSegmentationAndClassification();
                }
                // The loading state is kept while the eID SDK takes over.
                idnowProgressBar.setVisibility(View.VISIBLE);
                idmethod_layout.setVisibility(View.GONE);
                Model_eIDData modelEIDData = new Model_eIDData();
                modelEIDData.setCompanyID(specificProduct.getModels_specificProductData().getShortname());
                modelEIDData.setTransactionToken(specificProduct.getModels_specificProductData().getInternalToken());
                modelEIDData.setEndPoint(endpoint);
                // initialize receives this activity first; the static setters follow, and start
                // runs only after every value, including LASTPRODUCT and the messages, has been
                // set.
                eIDSdk.getInstance().initialize(EntryUnified_Activity.this);
                eIDSdk.setIDnowSDKEndpoint(modelEIDData.getEndPoint());
                eIDSdk.setCompanyId(modelEIDData.getCompanyID());
                eIDSdk.setTransactionToken(modelEIDData.getTransactionToken());
                eIDSdk.setEnableIDCaptureEID(Config.ENABLE_ID_CAPTURE_EID);
                eIDSdk.setAppkey(Config.CUSTOM_LOG_APPKEY);
                eIDSdk.setAppURL(Config.CUSTOM_LOG_URL);
                eIDSdk.setEnableEIDQES(Config.ENABLE_QES_EID);
                eIDSdk.setPhoneNumber(Config.USER_PHONE_NO);
                eIDSdk.setUnifiedToken( UnifiedSDK.getTransactionToken(context));
                eIDSdk.setLastProduct(Config.LASTPRODUCT);
                eIDSdk.setMessagesfromBackend(messages);
                eIDSdk.setNewBrand( true );
                eIDSdk.setDarkModeEnabled(false);
                eIDSdk.getInstance().start();
            }

            @Override
            public void failure(RetrofitError error) {
                stopProgressAnimatioon();
                String descTrs = Util_UtilRetrofit.printRetrofitError(error);
                if (error != null && error.getResponse() != null) {
                    Util_UtilUI.showRESTCallErrorDialog(context, error.getResponse().getStatus(), false, startRESTCallRunnable, "", true, false, descTrs);
                } else {
                    Util_UtilUI.showRESTCallErrorDialog(context, 0, true, startRESTCallRunnable, "", false, false, descTrs);
                }
            }
        };
        restCalls.getCompanyShortname(finalTransactionToken, modelsOfficeHoursCallback);
    }

    /**
     * Asks the server which product to run, sending prefproduct as the preferred code; the
     * server's answer, not prefproduct, picks the SDK. getLastProductRESTCall calls it with the
     * last used product, with the only listed product, or with VI as its fallback.
     */
    public void startNextProduct(String prefproduct) {
        idnowProgressBar.setVisibility(View.VISIBLE);
        idmethod_layout.setVisibility(View.GONE);
        // The chooser is hidden and the spinner shown before the request goes out, so the list is
        // not on screen while the answer is pending.
        playProgressAnimation();
        try {
           getPrefedProductRestCall( new Models_PreferredNextProduct( prefproduct ) );
        } catch (Exception e) {
        }
    }

    /**
     * Posts the preferred-product request with the transaction token. On success the answer's
     * product code selects the SDK; on failure a 500 alert is shown, and its Ok button ends the
     * activity with result 1.
     */
    private void getPrefedProductRestCall(Models_PreferredNextProduct preferredrequest) {
        final String endpoint = Config.CURRENT_SERVER.getApiHost( UnifiedSDK.getTransactionToken( context ) );
        Network_RESTCalls restCalls = IDnowRestClient.getRestClient().getCallsForEndpoint( endpoint, UnifiedSDK.getInstance().getAppContext());
        retrofit.Callback< Models_SpecificProduct> modelsstatusCallback = new retrofit.Callback<Models_SpecificProduct>() {
            @Override
            public void success( Models_SpecificProduct product, Response response) {
                // Product codes map to SDKs. The AI family goes to the core IDnowSDK and reports
                // through onIdentResult. VI and VI_ESIGNING go to the video SDK, which reports
                // through onActivityResult. EID and EID_ESIGNING go through NFC checks. Any other
                // code, and EID without a network connection, shows the chooser again.
                if(product.getSpecificProduct().equals("AI") ||
                        product.getSpecificProduct().equals("AI_QES_BANKTRANSFER")  ||
                        product.getSpecificProduct().equals("AI_QES") ||
                        product.getSpecificProduct().equals("AI_AML_BANKTRANSFER") ||
                        product.getSpecificProduct().equals("AI_AML") )
                {
                    idnowProgressBar.setVisibility(View.VISIBLE);
                    idmethod_layout.setVisibility(View.GONE);
                    playProgressAnimation();

                    // The config is built from the Builder singleton as it stands; no option is
                    // set on it here before build.
                    IDnowConfig.Builder builder = IDnowConfig.Builder.getInstance();
                    IDnowConfig idnowSDKConfig = builder.build();
                    IDnowSDK idnowSDK = IDnowSDK.getInstance();
                    //Init SDK
                    idnowSDK.initialize(EntryUnified_Activity.this, idnowSDKConfig);
                    // The unified transaction token is set apart from the product's internal
                    // token, which startIdent receives.
                    IDnowSDK.setUnifiedToken(UnifiedSDK.getTransactionToken(context));

                    //Start Ident
                    idnowSDK.startIdent(product.getModels_specificProductData().getInternalToken(),EntryUnified_Activity.this);
                }
                else if(product.getSpecificProduct().equals("VI") || product.getSpecificProduct().equals("VI_ESIGNING")){
                    // The product's internal token is stored as the video SDK's transaction token;
                    // onActivityResult and showBaseAlert later read it back through
                    // getTransactionToken for the result intent.
                    de.valvidex.sdk.IDnowSDK.setTransactionToken( product.getModels_specificProductData().getInternalToken(), context);

                    try {
                        // Any exception from setup or start returns to the chooser, so the user
                        // can pick another product.
                        de.valvidex.sdk.IDnowSDK.getInstance().initialize(EntryUnified_Activity.this,"");
                        de.valvidex.sdk.IDnowSDK.setRatingIDnowUnified( true );
                        de.valvidex.sdk.IDnowSDK.setUnifiedToken( UnifiedSDK.getTransactionToken( context ) );
                        de.valvidex.sdk.IDnowSDK.setLastProduct(Config.LASTPRODUCT);
                        de.valvidex.sdk.IDnowSDK.setNewBrand(true);
                        de.valvidex.sdk.IDnowSDK.getInstance().start( product.getModels_specificProductData().getInternalToken() );
                    } catch (Exception e) {
                        e.printStackTrace();
                        showChooserAgain();
                    }
                }else if(product.getSpecificProduct().equals("EID") || product.getSpecificProduct().equals("EID_ESIGNING") ){
                    // EID needs both a connection and NFC: without a network only the chooser
                    // returns, and with NFC off the chooser returns and the NFC dialog is shown.
                    if( Util_Util.isNetworkConnected( context )){
                        if(Util_Util.checkNFCenabled(context)) {
                            // The internal token serves getEIDConfig both as settings lookup key
                            // and as the eID transaction token.
                            getEIDConfig(product.getModels_specificProductData().getInternalToken(), product );
                        }else{
                            showChooserAgain();
                            Util_Util.dialog_nfc(context);
                        }
                    }else{
                        showChooserAgain();
                    }
                }else{
                    showChooserAgain();
                }
            }
            @Override
            public void failure(RetrofitError error) {
                showBaseAlert( context,de.valvidex.sdk.util.Util_Strings.getStringWithDefault(context, "js.mobile.error.500", de.valvidex.sdk.util.Util_Strings.LOCAL_KEY_VIDEO_IDENT_ERROR_500));
            }
        };
        restCalls.getPreferredNextProduct( preferredrequest, UnifiedSDK.getTransactionToken( context ), modelsstatusCallback );
    }

    //region getCustomer Status RESTCall
    private void getCustomerRESTCall() {
        // First call of the chain: fetches the transaction status. FINISHED or REVIEW shows a 412
        // dialog and no further call follows; any other status moves on to getOfficeHours.
        final String endpoint = Config.CURRENT_SERVER.getApiHost(UnifiedSDK.getTransactionToken(context));
        Network_RESTCalls restCalls = IDnowRestClient.getRestClient().getCallsForEndpoint(endpoint, UnifiedSDK.getInstance().getAppContext());
        retrofit.Callback<Models_Status> modelsstatusCallback = new retrofit.Callback<Models_Status>() {
            @Override
            public void success(Models_Status models_status, Response response) {
                if (models_status.getStatus().equals("FINISHED") || models_status.getStatus().equals("REVIEW") ) {
                    Util_UtilUI.showRESTCallErrorDialog(context, 412, true, startRESTCallRunnable, null, true, false, "");
                } else {
                   getOfficeHours();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // stopProgressAnimatioon only hides the spinner; idnowProgressBar stays visible
                // behind the error dialog.
                stopProgressAnimatioon();
                handleRestCallFailure(error);
            }

        };
        restCalls.getStatus(UnifiedSDK.getTransactionToken(context), modelsstatusCallback);
    }

    //endregion
    //region getLastProduct RESTCall
    private void getLastProductRESTCall() {
        // Asks for the product used last in this transaction. When the server returns one, it
        // starts at once through startNextProduct and the chooser is never shown.
        final String endpoint = Config.CURRENT_SERVER.getApiHost( UnifiedSDK.getTransactionToken( context ) );
        Network_RESTCalls restCalls = IDnowRestClient.getRestClient().getCallsForEndpoint( endpoint, UnifiedSDK.getInstance().getAppContext() );
        retrofit.Callback<Models_SpecificProduct> modelsstatusCallback = new retrofit.Callback<Models_SpecificProduct>() {
            @Override
            public void success(Models_SpecificProduct product, Response response) {
                startNextProduct( product.getSpecificProduct() );
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a 404, meaning no last product, leads to a product; other failures show the
                // error dialog. With more than one product the user chooses. With exactly one, that
                // product starts directly and is marked as the last product. With an empty array,
                // index 0 throws, and VI is started instead.
                if( error.getResponse() != null && error.getResponse().getStatus() == 404 ){
                    if(Config.IDNOW_PRODUCT != null){
                        // For example, a list of {"EID"} starts EID with LASTPRODUCT set to true,
                        // while {"AI", "VI"} shows the chooser.
                        if( Config.IDNOW_PRODUCT.length > 1){
                            showChooserAgain();
                        }else{
                            // The VI and eID setups forward this flag through their setLastProduct
                            // calls; the AI path does not read it.
                            Config.LASTPRODUCT = true;
                            playProgressAnimation();
                            idnowProgressBar.setVisibility(View.VISIBLE);
                            idmethod_layout.setVisibility(View.GONE);
                            try{
                                startNextProduct( Config.IDNOW_PRODUCT[0] );
                            }catch (Exception ex){
                                startNextProduct( "VI" );
                            }
                         }
                    }else{
                        // A null product list leads to a 500 dialog instead of a product.
                        Util_UtilUI.showRESTCallErrorDialog( context, 500, true, startRESTCallRunnable, null, true, false, "" );
                    }
                } else {
                    stopProgressAnimatioon();
                    handleRestCallFailure(error);
                }

            }
        };
        restCalls.getLastUsedProduct( UnifiedSDK.getTransactionToken( context ), modelsstatusCallback );
    }

    /**
     * Shared failure handler for the status and last-product calls. The printed error text is
     * reduced to its error id when non-empty; if that extraction throws, the exception is logged
     * and the full text is kept. The dialog gets the HTTP status, or 0 when there was no response,
     * with customerCall as its runnable.
     */
    private void handleRestCallFailure(RetrofitError error) {
        String descTrs = Util_UtilRetrofit.printRetrofitError(error);
        if (!descTrs.equals("")) {
            try {
                descTrs = Util_UtilRetrofit.getErrorIdRetrofit(descTrs);
            } catch (Exception e) {
                Log.e("ERR", "handleRestCallFailure", e);
            }
        }
        if (error != null && error.getResponse() != null) {
            Util_UtilUI.showRESTCallErrorDialog(context, error.getResponse().getStatus(), false, customerCall, descTrs, true,false,"");
        } else {
            Util_UtilUI.showRESTCallErrorDialog(context, 0, true, customerCall, descTrs, false,false,"");
        }
    }

//endregion
    //region Progress Animation
    public void playProgressAnimation() {
        // Runs from onStart and before product starts. It sets Config.PRIMARY_COLOR back to the
        // packaged primary color, replacing any custom value copied from the settings, and tints
        // the animation's "Fill 1" layer with it.
        progress_gif.setVisibility(View.VISIBLE);
        progress_gif.setAnimation("loading.json");
        Config.PRIMARY_COLOR = Color.parseColor(getResources().getString(R.color.primaryColor));
        Util_UtilUI.setColorLottieAnimation(Config.PRIMARY_COLOR, progress_gif, "Fill 1");
        progress_gif.loop(true);
        progress_gif.playAnimation();
    }

    /**
     * Pauses and hides only the spinner; idnowProgressBar keeps its visibility, so code that needs
     * the chooser on screen calls showChooserAgain.
     */
    public void stopProgressAnimatioon() {
        progress_gif.pauseAnimation();
        progress_gif.setVisibility(View.GONE);
    }

    /** Takes the progress away and shows the product chooser again. */
    private void showChooserAgain() {
        idnowProgressBar.setVisibility(View.GONE);
        idmethod_layout.setVisibility(View.VISIBLE);
        stopProgressAnimatioon();
    }

    //endregion
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs each time the activity becomes visible again, so the spinner restarts
        // then, even when the chooser is showing.
        playProgressAnimation();
    }

    //region Override on ActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Maps the code returned by an SDK to this activity's own result. Worked cases:
        // RETRY_RESULT_CODE with CALLBACK_AI "FINISHED" becomes 2, CALLBACK_AI is cleared and the
        // result carries the transaction token; 7 with ONLY_ONE_PRODUCT becomes 3, a user-canceled
        // result; 7 otherwise shows the chooser again.
        Intent resultIntent = new Intent();
        if(resultCode == de.valvidex.sdk.IDnowSDK.RETRY_RESULT_CODE) {
            if ( Config.CALLBACK_AI.equals("FINISHED")) {
                resultCode = 2;
                Config.CALLBACK_AI = "";
            } else if( Config.CALLBACK_AI.equals("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD") ) {
            }
        }

        // When ONLY_ONE_PRODUCT is set, 7 is turned into 3, so the activity finishes with the
        // user-canceled message instead of showing the chooser.
        if(resultCode == 7) {
            if( Config.ONLY_ONE_PRODUCT ){
                resultCode = 3;
            }
        }
        if(resultCode == 7 ) {
            // back to the product chooser
            showChooserAgain();
            // CALLBACK_AI is cleared so an earlier core-SDK outcome is not applied to a later
            // result.
            Config.CALLBACK_AI ="";
        }else{

            if (resultCode == 3) {
                resultIntent.putExtra("resultDataError", getString(de.valvidex.sdk.IDnowSDK.MESSAGE_USER_CANCELED));
            }  else if (resultCode == 2) {
                resultIntent.putExtra("resultDataTransactionToken", de.valvidex.sdk.IDnowSDK.getTransactionToken(context));
            } else if (resultCode == 1) {
                resultIntent.putExtra("resultDataError", getString(de.valvidex.sdk.IDnowSDK.MESSAGE_ID_FAILED));
            }else if (resultCode == de.valvidex.sdk.IDnowSDK.RETRY_RESULT_CODE) {
                // A retry result ends the activity only when CALLBACK_AI holds a value other than
                // empty or the alternative-method status; in those two cases no result is set and
                // the activity stays open.
                if(!Config.CALLBACK_AI.equals("")  && !Config.CALLBACK_AI.equals("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD")) {
                    setResult(resultCode, resultIntent);
                    finish();
                }
            }

            // Codes 1, 2 and 3 end the activity with the intent built above: 1 and 3 carry an
            // error message, 2 carries the transaction token.
            if (resultCode == 3 || resultCode == 1 || resultCode == 2) {
                setResult(resultCode, resultIntent);
                finish();
            }
        }
    }
    //endregion

    public void showBaseAlert(Context context,String message) {


        // Shows a non-cancelable alert whose only button ends the activity with result 1, putting
        // error code 1, the video SDK's stored transaction token and the ID-failed message into
        // the result. The context parameter shadows the field; every call here passes the
        // activity's own context.
        AlertDialog.Builder builder = new AlertDialog.Builder( context);
        builder.setMessage( message)
                .setCancelable(false)
                .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("resultErrorCode", 1);
                        resultIntent.putExtra("resultDataTransactionToken", de.valvidex.sdk.IDnowSDK.getTransactionToken(context));
                        resultIntent.putExtra("resultDataError", context.getResources().getString(de.valvidex.sdk.IDnowSDK.MESSAGE_ID_FAILED));
                        setResult(1, resultIntent);
                        finish();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onIdentResult(IDnowResult result) {
        // Records the core SDK's outcome in Config.CALLBACK_AI for onActivityResult instead of
        // finishing here: FINISHED stores "FINISHED", CANCELLED stores the result's status code,
        // and ERROR shows the alert that ends the activity with result 1. Any other result type is
        // only logged.
        Log.i(TAG, " onActivityResultFinished" + result.getResultType());
        if (result.getResultType() == IDnowResult.ResultType.FINISHED) {
            Log.i(TAG, " onActivityResultFinished" + result.getStatusCode());
            Config.CALLBACK_AI = "FINISHED";
        } else if (result.getResultType() == IDnowResult.ResultType.CANCELLED) {
            Log.i(TAG, "onActivityResult Cancelled:" + result.getStatusCode());
            Config.CALLBACK_AI = result.getStatusCode();
        } else if (result.getResultType() == IDnowResult.ResultType.ERROR) {
            Log.i(TAG, " onActivityResult Error: " + result.getStatusCode());
            showBaseAlert(context,de.valvidex.sdk.util.Util_Strings.getStringWithDefault(context, "js.mobile.error.500", de.valvidex.sdk.util.Util_Strings.LOCAL_KEY_VIDEO_IDENT_ERROR_500));
        }
    }
}
