package de.valvidex.core.services;

import java.util.TimerTask;

final class OcrTrackerTimerTask extends TimerTask {

    final OcrTracker owner;

    OcrTrackerTimerTask(OcrTracker owner) {
        this.owner = owner;
    }

    /**
     * Notifies the network that no OCR result arrived in time.
     */
    @Override
    public void run() {
        // This runs on the Timer's background thread once timeoutMs has passed without the task
        // being cancelled.
        OcrTracker tracker = owner;
        // It reports a false tracking confirmation for the tracker's current state and the next request number.
        tracker.networkClient.sendTrackingConfirmation(tracker.sessionState, false, tracker.networkClient.nextRequestNumber());
    }
}
