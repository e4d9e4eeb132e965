/*
 * Shows a URL passed through show in a WebView, with a loading overlay while pages load and a
 * close button that removes the fragment. onActivityCreated reads the URL from the arguments,
 * configures the WebView and records an analytics event for some known links. It then loads either
 * the URL itself or, for PDFs, a bundled viewer page that gets the URL as its query string. The
 * inner client shows the overlay when a page starts and hides it when the page finishes.
 */
package de.valvidex.core.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.R;

public class WebViewFragment extends Fragment {
    private static final String TAG = "WebViewFragment";

  private WebView webView;

  private ConstraintLayout loadingLayout;
  private LottieAnimationView loadingAnimation;

  /**
   * This is set only in onActivityCreated, from the "uri" argument.
   */
  private String url;

  /**
   * managed by ui stack
   */
  public WebViewFragment() { }

  public static void show(BaseActivity activity, String uri) {
    Bundle args = new Bundle();
    args.putString("uri", uri);
    FragmentNavigator.showFragment(activity, WebViewFragment.class, args);
  }

  public static void close(BaseActivity activity) {
    FragmentNavigator.removeFragment(activity, WebViewFragment.class);
  }

  /**
   * Returns whatever fragment FragmentNavigator finds for this class, cast to WebViewFragment.
   */
  public static WebViewFragment getInstance(BaseActivity activity) {
    return (WebViewFragment) FragmentNavigator.findFragment(activity, WebViewFragment.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.idnow_fragment_webview, container, false);
    webView = v.findViewById(R.id.webview);

    // The client is installed before any load so the overlay reacts to the first page as well.
    webView.setWebViewClient(new LoadingWebViewClient());

    loadingLayout = v.findViewById(R.id.idnow_loading_layout);
    loadingAnimation = v.findViewById(R.id.image_loading);
    // The overlay starts hidden, and onPageStarted makes it visible.
    hideLoading();

    Activity activity = getActivity();

    LottieAnimationView closeButton = v.findViewById(R.id.idnow_close_button);
    LottieHelper.loadAnimation(closeButton, "animation_close.json", R.raw.idnow_animation_close_button);
    LottieHelper.addColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorKey.BUTTON_GREY));

    closeButton.setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.close"));
    // Closing goes through the static close, which removes the fragment by class.
    closeButton.setOnClickListener(v1 -> WebViewFragment.close((IDnowActivity) activity));

    return v;
  }

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Bundle args = getArguments();
    // This expects the bundle built by show, and the URL must be non-null because equals and
    // endsWith are called on it below.
    url = args.getString("uri");

    // Clear history
    webView.clearHistory();

    WebSettings ws = webView.getSettings();
    ws.setJavaScriptEnabled(true);
    ws.setAllowFileAccess(true);
    ws.setBuiltInZoomControls(true);
    ws.setDisplayZoomControls(false);
    ws.setSupportZoom(true);

    // for measuring
    if (url.equals(IDnowSessionStore.getInstance().gtuUrl)) {
      InsightsTracker.recordEvent("Terms and Conditions Link");
    } else if (url.equals(IDnowSessionStore.getInstance().privacyUrl)) {
      InsightsTracker.recordEvent("Privacy Policy link");
    } else if (url.endsWith("qes_contract.pdf")) {
      InsightsTracker.recordEvent("Signature Contract clicked");
    } else if (url.endsWith("qes_sign_doc.pdf")) {
      InsightsTracker.recordEvent("Documents clicked");
    } else if (url.endsWith("qes_my_data_doc.pdf")) {
      InsightsTracker.recordEvent("My data clicked");
    }

    // PDFs are rendered by the bundled viewer page
    if (url.endsWith(".pdf")) {
      ws.setAllowFileAccessFromFileURLs(true);
      ws.setAllowUniversalAccessFromFileURLs(true);
      webView.loadUrl("file:///android_asset/pdfviewer.html?" + url);
    } else {
      ws.setAllowFileAccessFromFileURLs(false);
      ws.setAllowUniversalAccessFromFileURLs(false);
      webView.loadUrl(url);
    }
  }

  private void hideLoading() {
    loadingLayout.setVisibility(View.GONE);
  }

  final class LoadingWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      loadingLayout.setVisibility(View.VISIBLE);
      // The loading animation is loaded again on every page start, including redirects and later
      // navigations.
      LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", R.raw.idnow_animation_loading);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
      // The overlay is hidden when loading ends, whether or not the page loaded without error.
      hideLoading();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }
}
