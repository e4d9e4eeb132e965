package de.valvidex.core.ui.viewinterface;

/**
 * Actions that can be performed by the user
 */
public interface ViewActions {

  /**
   * User wants to continue.
   */
  void onContinue();

  /**
   * User wants to cancel the ident.
   */
  void onCancel();

  /**
   * Shows an error message.
   *
   * @param errorId an identifier for the error message
   */
  void showError(String errorId);
}
