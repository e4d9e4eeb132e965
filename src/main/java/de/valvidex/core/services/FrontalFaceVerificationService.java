/*
 * Sends one face image for frontal verification. When the start data confirms it, the stored face
 * image of IDnowSessionStore is used. Otherwise the current primary camera frame is decoded,
 * halved and compressed at quality 100. The image is kept in lastImage, and nothing is sent if
 * neither source yields one. complete() records the finished event, and the base class pairs the
 * response with the state set in start().
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.FrontalFaceImageVerificationResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DocumentInfo;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.dto.ValidationStartData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

/**
 * Sends a frontal face image for verification: either the stored face image of the session store,
 * or the current primary camera frame at half size.
 */
class FrontalFaceVerificationService extends AbstractSessionService<FrontalFaceImageVerificationResponse> {
    private DataCenter imageStore;

    /**
     * Set only from ValidationStartData. Other start data keep the value of the previous start,
     * which is false at first.
     */
    private boolean useStoredImage;

    private byte[] lastImage;
    private ImageProcessor imageProcessor;

    private static String tag = "j";

    public FrontalFaceVerificationService(SessionEventListener network, DataCenter imageStore, ImageProcessor imageProcessor) {
        super(network);
        this.imageStore = imageStore;
        this.imageProcessor = imageProcessor;
    }

    @Override
    public final void start(StartStateData sessionState) {

        InsightsTracker.recordEvent("Frontal Image Verification started*");

        if ( sessionState instanceof  ValidationStartData) {
            this.sessionState = ((ValidationStartData) sessionState).state;

            this.useStoredImage = ((ValidationStartData) sessionState).data.confirmed;

        } else {
            this.sessionState = sessionState.state;
        }

        byte[] image1 = null;

        if (useStoredImage) {
            lastImage = IDnowSessionStore.getInstance().faceImage;
            image1 = lastImage;

        } else {
            Frame input = imageStore.getPrimaryFrame(false);
            if (input != null ) {
                int originalWidth = input.width, originalHeight = input.height;


                DocumentInfo source = imageProcessor.decodeYuv(input.data, originalWidth, originalHeight);
                // Integer division halves each side: 1280 by 720 becomes 640 by 360, and an odd
                // 1279 becomes 639.
                DocumentInfo image = imageProcessor.resize(source, originalWidth / 2, originalHeight / 2);

                lastImage = imageProcessor.compress(image, 100);

                image1 = lastImage;
            }
        }

        // A null stored face image or a missing camera frame means no request is sent for this
        // start.
        if ( image1  != null ) {
            network.sendFrontalImageVerification(this.sessionState, image1, network.nextRequestNumber());
        }
    }

    /**
     * Finish the frontal image verification
     *
     * @param response the raw response
     */
    @Override
    public final ResponseEvent<FrontalFaceImageVerificationResponse> complete(WebSocketResponse response) {
        InsightsTracker.recordEvent("Frontal Image Verification finished*");

        return super.complete(response);
    }

}
