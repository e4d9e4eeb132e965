package de.valvidex.core.services;

import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DocumentInfo;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Sends the current primary camera frame, at half size, for liveness detection.
 * For {@link SessionState#FACE_LOOKLEFT_IMAGE_VERIFICATION} the frame is sent through a separate call.
 */
public final class LivenessDetectionService extends AbstractSessionService<LivenessDetectionResponse> {
    private DataCenter imageStore;
    private ImageProcessor imageProcessor;

    /**
     * Overwritten by every encoded frame and kept after the send.
     */
    private byte[] lastImage;

    /**
     * Instantiates a new Liveness detection service.
     *
     * @param network      the network
     * @param imageStore   the image store
     * @param imageProcessor the image processor
     */
    public LivenessDetectionService(SessionEventListener network, DataCenter imageStore, ImageProcessor imageProcessor) {
        super(network);
        this.imageStore = imageStore;
        this.imageProcessor = imageProcessor;
    }

                /**
             * Send the current camera frame for verification.
             *
             * @param sessionState the start data of this step
             */
    @Override
    public final void start(StartStateData sessionState) {
        this.sessionState = sessionState.state;

        // The null check comes before equals(), so a null state takes the else branch.
        if ( this.sessionState != null && this.sessionState.equals(SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION) ) {

            // Both branches encode the same frame. Only the network call differs, and without a
            // frame nothing is sent.
            byte[] image1 = encodeFrame();
            if ( image1  != null ) {
                network.sendLookLeftImageVerification(this.sessionState, image1, network.nextRequestNumber());
            }

        } else {
            byte[] image1 = encodeFrame();
            if ( image1  != null ) {
                network.sendLookRightImageVerification(this.sessionState, image1, network.nextRequestNumber());
            }
        }
    }


    private byte[] encodeFrame() {
        Frame input = imageStore.getPrimaryFrame(false);
        if (input != null) {

            int originalWidth = input.width, originalHeight = input.height;
            DocumentInfo source = imageProcessor.decodeYuv(input.data, originalWidth, originalHeight);
            // Integer halving rounds down. For example, 1281x721 becomes 640x360.
            DocumentInfo image = imageProcessor.resize(source, originalWidth / 2, originalHeight / 2);

            // Fixed quality 100, not the customer quality threshold.
            lastImage = imageProcessor.compress(image, 100);

            return lastImage;
        }

        return null;
    }
}
