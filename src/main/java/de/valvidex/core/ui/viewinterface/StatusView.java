package de.valvidex.core.ui.viewinterface;

import de.valvidex.core.dto.UserFeedbackRequest;

/**
 * Describes views which are able to show state
 */
public interface StatusView {

	/**
	 * Shows a message.
	 */
	void showMessage(String title, String message, int level);

	/**
	 * Shows a result built from the given feedback request.
	 */
	void showResult(UserFeedbackRequest feedbackRequest);

}
