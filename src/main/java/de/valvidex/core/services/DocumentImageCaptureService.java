/*
 * Sends an uncropped document image with its detected corners for the front or back capture step.
 * start() picks the front frame and detection for FRONT_DOCUMENT_IMAGE_CAPTURE, and the back ones
 * for any other state. It then either sends the stored image of IDnowSessionStore in skip-intro
 * mode, or encodes the camera frame itself. complete() only records the finished event and pairs
 * the response with the state stored by start().
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.DocumentInfo;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.Quadrilateral;

/**
 * Sends the front or back document image with its detected corners to the network.
 */
public class DocumentImageCaptureService implements ServiceStep {
    private SessionEventListener network;
    private ImageProcessor imageProcessor;
    private IDnowSessionStore sessionData;

    private SessionState sessionState;

    private static String tag = "d";

    DocumentImageCaptureService(SessionEventListener network, ImageProcessor imageProcessor) {
        this.network = network;
        this.imageProcessor = imageProcessor;
        this.sessionData = IDnowSessionStore.getInstance();
    }

    @Override
    public final void start(StartStateData ignore) {
        // The state is stored inside the event argument, so every later check in this method uses
        // this start's state.
        InsightsTracker.recordEvent(InsightsTracker.getDocumentImageCaptureStartedEvent(sessionState = ignore.state));

        Frame input =  null;

        Quadrilateral originalQuad  =  null;

        // Only FRONT_DOCUMENT_IMAGE_CAPTURE selects the front side here, while the skip-intro
        // branch below also treats FRONT_OCR as front.
        if ( sessionState != null && sessionState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE) {
            input = sessionData.getFrontFrame();
            originalQuad  =  sessionData.frontDetection;
        } else {
            input = sessionData.getBackFrame();
            originalQuad =  sessionData.backDetection;
        }

        // This check runs before the null check on input, so in skip-intro mode an image is sent
        // even when no camera frame is stored.
        if ( CustomerConfig.getInstance().isSkipIntro() ) {
            byte[] image = IDnowSessionStore.getInstance().getImage(sessionState);
            IDnowSessionStore store = IDnowSessionStore.getInstance();

            // no corners without a state; front states use the front detection
            Corners corners = null;
            if (sessionState != null) {
                // FRONT_OCR and FRONT_DOCUMENT_IMAGE_CAPTURE take the front detection, and every
                // other state takes the back one. A missing detection sends null corners.
                if (sessionState != SessionState.FRONT_OCR && sessionState != SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE) {
                    if (store.backDetection != null) {
                        corners = store.backDetection.toCorners();
                    }
                } else if (store.frontDetection != null) {
                    corners = store.frontDetection.toCorners();
                }
            }

            network.sendDocumentImageCapture(
                    this.sessionState,
                    image,
                    corners,
                    network.nextRequestNumber());

            return;
        }

        // Without a frame nothing is sent. With one, originalQuad must be non-null, because
        // toCorners() is called on it.
        if ( input != null ) {
                int originalWidth = input.width, originalHeight = input.height;

                DocumentInfo source = imageProcessor.decodeYuv(input.data, originalWidth, originalHeight);

                // The full frame is compressed at the configured quality, without cropping or
                // resizing.
                byte[] compressed = imageProcessor.compress(source, CustomerConfig.getInstance().getQualityThreshold());

                network.sendDocumentImageCapture(sessionState, compressed, originalQuad.toCorners(), network.nextRequestNumber());
        }
    }

    @Override
    public final ResponseEvent complete(WebSocketResponse response) {
        InsightsTracker.recordEvent(InsightsTracker.getDocumentImageCaptureFinishedEvent(sessionState));

        return new ResponseEvent<>(this.sessionState, response);
    }
}
