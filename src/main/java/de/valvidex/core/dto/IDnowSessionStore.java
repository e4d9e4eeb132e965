/*
 * Holds the state of one session in a lazily created, process-wide singleton. This covers user and
 * approval data, server-supplied info, captured images and frames per document side, detection
 * quads, and flags. Callers read and write the public fields directly. The accessors choose the
 * front, back or default image or frame for a SessionState. They also build frames from raw images
 * when the customer config skips the intro, and fall back to 15 seconds when no timeout is set.
 * Frame images are decoded and compressed through the orchestrator's image processor.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.DocumentInfo;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowCustomLogData;
import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.data.rest.IDnowRecording;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.Quadrilateral;

import java.util.List;

public final class IDnowSessionStore {

    public String firstApprovalPhrase;
    public String userEmail;
    public String userMobile;
    public String userPhone;

    /**
     * Personal and address fields start as empty strings rather than null, so readers can use them
     * before any data arrives.
     */
    public String firstName = "";
    public String lastName = "";
    public String birthPlace = "";
    public String birthDate = "";
    public String nationality = "";
    public String street = "";
    public String city = "";
    public String postalCode = "";
    public String countryCode = "";
    public String documentType;

    public String clientId;
    public String country;
    public String language;
    public String privacyUrl;
    public String signingFlow;
    public String localeTag;
    public String gtuUrl;
    public String secondApprovalPhrase;

    public List<IDnowIntroItemData> introItems;

    public DocumentInfo documentData;
    public IDnowCustomLogData customLogData;
    public IDnowClientInfo clientInfo;
    public IDnowRecording recording;

    public String[] missingFields;
    public String[] requiredFields;

    public byte[] defaultImage;
    public int orientation;
    public Frame defaultFrame;

    /**
     * frontImage and backImage are raw bytes that getFrontFrame and getBackFrame wrap as NV21.
     * Both sides share imageWidth and imageHeight.
     */
    public byte[] frontImage;
    public int imageWidth;
    public int imageHeight;
    public Frame frontFrame;
    public byte[] backImage;
    public byte[] faceImage;
    public Frame backFrame;
    public Frame selfieFrame;
    public List<UserInputField> userInputFields;
    public Quadrilateral frontDetection;
    public Quadrilateral backDetection;

    /**
     * The fallback frames are what getFrontFrame and getBackFrame return when the intro is not
     * skipped.
     */
    public Frame frontFallbackFrame;
    public Frame backFallbackFrame;
    public Frame frontSecondaryFallbackFrame;
    public Frame backSecondaryFallbackFrame;

    /**
     * Zero means unset; getTimeout turns it into 15.
     */
    public int timeoutSeconds;
    public String captureMode;

    public boolean debugMode = false;
    public String emiratesCardNumber = "";
    public String emiratesBirthDate = "";
    public String signDocumentPath = "";
    public String emiratesExpiryDate = "";
    public String signCode = "";
    public boolean recordingEnabled = false;

    public Object handle;
    public String ticketId;
    public String sessionKey;

    /**
     * The lock covers only creation of the instance; the public fields are read and written
     * without it.
     */
    private static IDnowSessionStore instance;
    private static final Object instanceLock = new Object();

    private IDnowSessionStore() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call, from any thread.
     */
    public static IDnowSessionStore getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new IDnowSessionStore();
            }
            return instance;
        }
    }

    /**
     * Front states return frontImage and back states return backImage. Every other state gets
     * defaultImage, including the security-feature states, which getFrameImage maps to a side. A
     * null state throws NullPointerException from the switch.
     */
    public final byte[] getImage(final SessionState state) {
        switch (state) {
            case FRONT_OCR:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case FRONT_CLASSIFICATION:
            case FRONT_SEGMENTATION:
                return frontImage;
            case BACK_OCR:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
            case BACK_CLASSIFICATION:
            case BACK_SEGMENTATION:
                return backImage;
            default: {
                return defaultImage;
            }
        }
    }

    /**
     * Decodes and then compresses the frame chosen for the state, using captureFrameSize. Returns
     * null when that frame is unset. Security-feature states map to their side here, not to the
     * default frame.
     */
    public final byte[] getFrameImage(final SessionState state, final int captureFrameSize) {
        // The processor is taken from the orchestrator on each call; it is only used once a
        // matching frame is known to be set.
        final ImageProcessor imageProcessor = IDnowOrchestrator.getInstance().localStorage;
        switch (state) {
            case FRONT_OCR:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case FRONT_CLASSIFICATION:
            case FRONT_SEGMENTATION:
            case FRONT_SECURITY_FEATURE: {
                if (frontFrame == null) {
                    return null;
                }
                // The frame's raw YUV data is decoded at its own width and height, then compressed
                // using captureFrameSize.
                return imageProcessor.compress(
                        imageProcessor.decodeYuv(frontFrame.data, frontFrame.width, frontFrame.height), captureFrameSize);
            }
            case BACK_OCR:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
            case BACK_CLASSIFICATION:
            case BACK_SEGMENTATION:
            case BACK_SECURITY_FEATURE: {
                if (backFrame == null) {
                    return null;
                }
                return imageProcessor.compress(
                        imageProcessor.decodeYuv(backFrame.data, backFrame.width, backFrame.height), captureFrameSize);
            }
            default: {
                if (defaultFrame == null) {
                    return null;
                }
                return imageProcessor.compress(
                        imageProcessor.decodeYuv(defaultFrame.data, defaultFrame.width, defaultFrame.height), captureFrameSize);
            }
        }
    }

    /**
     * Same grouping as getImage: security-feature states fall to defaultFrame here, not to a side
     * frame.
     */
    public final Frame getFrame(final SessionState state) {
        switch (state) {
            case FRONT_OCR:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case FRONT_CLASSIFICATION:
            case FRONT_SEGMENTATION: {
                return frontFrame;
            }
            case BACK_OCR:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
            case BACK_CLASSIFICATION:
            case BACK_SEGMENTATION: {
                return backFrame;
            }
            default: {
                return defaultFrame;
            }
        }
    }

    /**
     * With the intro skipped, the frame is built fresh from frontImage each call. It uses NV21,
     * the shared dimensions and the capture helper's rotation, or 0 when no helper exists.
     * Otherwise the stored frontFallbackFrame is returned, which may be null.
     */
    public final Frame getFrontFrame() {
        if (CustomerConfig.getInstance().isSkipIntro()) {
            int rotation = 0;
            if (IDnowOrchestrator.getInstance().captureHelper != null) {
                rotation = IDnowOrchestrator.getInstance().captureHelper.rotation;
            }
            return new Frame(frontImage, imageWidth, imageHeight, Frame.PixelFormat.NV21, rotation);
        } else {
            return frontFallbackFrame;
        }
    }

    /**
     * Mirrors getFrontFrame for the back side, using backImage with the same shared dimensions or
     * else backFallbackFrame.
     */
    public final Frame getBackFrame() {
        if (CustomerConfig.getInstance().isSkipIntro()) {
            int rotation = 0;
            if (IDnowOrchestrator.getInstance().captureHelper != null) {
                rotation = IDnowOrchestrator.getInstance().captureHelper.rotation;
            }
            return new Frame(backImage, imageWidth, imageHeight, Frame.PixelFormat.NV21, rotation);
        } else {
            return backFallbackFrame;
        }
    }

    /**
     * Passes null through, so callers get null corners when no detection was stored.
     */
    public static Corners getCorners(Quadrilateral quad) {
        return quad != null ? quad.toCorners() : null;
    }

    /**
     * A null argument leaves the previous emiratesCardNumber in place.
     */
    public final void setEmiratesCardNumber(final String emiratesCardNumber) {
        if (emiratesCardNumber != null) {
            this.emiratesCardNumber = emiratesCardNumber;
        }
    }

    /**
     * Only exactly zero is replaced: 0 gives 15, 30 gives 30, and a negative value is returned
     * unchanged.
     */
    public final int getTimeout() {
        return timeoutSeconds == 0 ? 15 : timeoutSeconds;
    }

    /**
     * A null argument leaves the previous emiratesBirthDate in place.
     */
    public final void setEmiratesBirthDate(final String emiratesBirthDate) {
        if (emiratesBirthDate != null) {
            this.emiratesBirthDate = emiratesBirthDate;
        }
    }

    /**
     * A null argument leaves the previous emiratesExpiryDate in place.
     */
    public final void setEmiratesExpiryDate(final String emiratesExpiryDate) {
        if (emiratesExpiryDate != null) {
            this.emiratesExpiryDate = emiratesExpiryDate;
        }
    }
}
