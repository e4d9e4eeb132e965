/*
 * Queues user feedback requests and hands them one at a time to a StatusView, taking the lowest
 * timeout first. Callers fill messageQueue, check hasPending and call showNext. Plain feedback
 * goes to showMessage and every other type goes to showResult.
 */
package de.valvidex.core.ui.presenters;

import android.os.Handler;

import de.valvidex.core.dto.UserFeedbackRequest;
import de.valvidex.core.ui.viewinterface.StatusView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * This is a presenter for Feedback results.
 */
public final class FeedbackPresenter {
  public final ArrayList<String> cornerFeedbackKeys = new ArrayList<>(Arrays.asList(
      "idnow.platform.userfeedback.no.corners",
      "idnow.platform.userfeedback.wrong.document",
      "idnow.platform.userfeedback.wrong.document.side",
      "idnow.platform.userfeedback.ocr.unclear",
      "idnow.platform.userfeedback.documentFaceImage.notVisible"));

  public final ArrayList<String> confirmationKeys = new ArrayList<>(Arrays.asList(
      "idnow.platform.confirmation.expiredDocument",
      "idnow.platform.confirmation.underAge"));

  public boolean feedbackBusy = false;

  /**
   * The initial capacity of 5 only sizes the backing array; the queue grows as needed and polls
   * the lowest timeout first.
   */
  public final PriorityQueue<UserFeedbackRequest> messageQueue = new PriorityQueue<>(5, new
      MessageComparator());

  public long lastShownTime;

  private StatusView view;

  /**
   * This is static, so the count is shared by all presenters and reset to zero whenever a new one
   * is built.
   */
  public static int displayCount;

  /**
   * Creates the presenter.
   *
   * @param view interface for link with StatusView
   */
  public FeedbackPresenter(StatusView view) {
    displayCount = 0;
    this.view = view;
    lastShownTime = 0;
  }

  public final boolean hasPending() {
    return messageQueue.size() > 0;
  }

  public final void showNext(boolean isQESFeedback) {
    if (isQESFeedback) {
      long currentTime = System.currentTimeMillis();
      long timeSinceLastShow = currentTime - lastShownTime;

      // For example, lastShownTime 10000 and now 11200 gives 1200 ms elapsed, so the retry is
      // posted 1800 ms later. The retry passes false, so it skips this check and polls directly.
      if (timeSinceLastShow <= 3000L) {
        // Retry once the previous feedback has been shown for 3 seconds
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            showNext(false);
          }
        }, 3000L - timeSinceLastShow);

        return;
      }
    }
    // Polling an empty queue returns null, which ends the call without touching the view.
    UserFeedbackRequest m = messageQueue.poll();

    if (m == null) {
      return;
    }

    String message = m.message;
    int level = m.level;
    String title = m.title;
    if (m.type == UserFeedbackRequest.FeedbackType.USER_FEEDBACK) {
      view.showMessage(message, title, level);
    } else {
      view.showResult(m);
    }
  }

  static final class MessageComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
      UserFeedbackRequest message1 = (UserFeedbackRequest) a;
      UserFeedbackRequest message2 = (UserFeedbackRequest) b;

      // Integer.compare cannot overflow the way subtracting the timeouts could. The order of equal
      // timeouts is unspecified.
      return Integer.compare(message1.timeout, message2.timeout);
    }
  }
}
