package de.valvidex.core.ui.presenters;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.ui.viewinterface.ViewActions;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.CustomerConfig;

/**
 * This is a presenter for the Continue page.
 */
public final class ContinuePresenter {

  private final ViewActions view;

  /**
   * Creates the presenter.
   *
   * @param view interface for link with ViewActions
   */
  public ContinuePresenter(ViewActions view) {
    this.view = view;
  }

  /**
   * Releases resources and decides which view callback should be invoked next.
   */
  public final void proceed() {
    // Resources are released before any view callback, so every branch below runs with them
    // already released.
    IDnowOrchestrator.getInstance().releaseResources();
    boolean debugMode = CustomerConfig.getInstance().isDebugMode();
    String redirectUrl = CustomerConfig.getInstance().locale;

    // Debug mode wins over the configured value. An empty value falls through to onCancel.
    if (debugMode) {
      view.onContinue();
    } else if (!CollectionUtils.isEmpty(redirectUrl)) {
      view.showError(redirectUrl);
    } else {
      view.onCancel();
    }
  }

}
