/*
 * Records a video file for one step of the session and uploads it. The constructor fixes the
 * output path under the app's external files directory, with a liveness_ or sf_ prefix and a
 * timestamp, depending on whether a MediaProjection was given. finishRecording either deletes the
 * file or uploads it. upload sends the file as multipart form data only when recorded is true and
 * the file holds a track at the session's minimum frame rate. Failure paths, including recorder
 * errors, go through cleanup, which deletes the file and tells the orchestrator that recording is
 * done.
 */
package de.valvidex.core.capture.video;

import android.hardware.display.VirtualDisplay;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.network.ApiRequests;
import de.valvidex.core.ui.IDnowActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VideoRecorder {
    static final String TAG = "VideoRecorder";
    final VideoConfig config;
    public final File file;
    final MediaRecorder.OnErrorListener errorListener;
    private boolean liveness;
    MediaProjection projection;
    VirtualDisplay virtualDisplay;
    MediaRecorder recorder;
    public boolean recorded = false;
    
    public VideoRecorder(final VideoConfig config, final MediaProjection projection) {
        // Any MediaRecorder error abandons the recording through cleanup rather than trying to
        // recover it.
        this.errorListener = new MediaRecorder.OnErrorListener() {
            @Override
            public final void onError(final MediaRecorder mediaRecorder, final int what, final int extra) {
                VideoRecorder.this.cleanup();
            }
        };
        this.config = config;
        this.projection = projection;
        // A non-null projection marks this as a liveness recording, which decides both the file
        // prefix below and the type string sent in upload().
        if (projection != null) {
            this.liveness = true;
        }
        else {
            this.liveness = false;
        }
        // The directory is joined by string concatenation, which gives a path such as
        // <dir>/sf_<timestamp>.mp4 when no projection was passed.
        this.file = new File(IDnowOrchestrator.getContext().getExternalFilesDir(null) + (this.liveness ? "/liveness_" : "/sf_") + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4");
    }
    
    public final void finishRecording(final boolean discard, final boolean shouldUpload) {
        // Discard takes priority, so the file is deleted and shouldUpload is ignored. With neither
        // flag set, the file is simply left on disk.
        if (discard == true) {
            this.file.delete();
            return;
        }
        if (shouldUpload == true) {
            this.upload();
        }
    }
    
    public final void upload() {
        // recorded is checked first, so the file is only parsed for its frame rate when it was
        // marked as recorded.
        if (this.recorded && this.hasValidFrameRate()) {
            final RequestBody create = RequestBody.create(MultipartBody.FORM, this.file);
            final MultipartBody.Part formData = MultipartBody.Part.createFormData("data", this.file.getName(), create);
            String s;
            if (this.liveness) {
                s = "LIVENESS";
            }
            else {
                s = "SECURITY_FEATURE";
            }
            // On success the file is deleted and, if an activity is current, its progress dialog
            // is dismissed and its flow continues from its current state. HTTP and network
            // failures both fall back to cleanup.
            ApiRequests.uploadVideoRecording(IDnowOrchestrator.getInstance().apiClient, IDnowOrchestrator.session.token, formData, s, new ApiRequests.ApiCallback() {
                @Override
                public final void onSuccess(Object data) {
                    VideoRecorder.this.file.delete();
                    IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
                    if (instance.currentActivity != null) {
                        IDnowActivity activity = instance.currentActivity;
                        activity.progressDialog.dismiss();
                        activity.continueFlow(activity.currentState);
                    }
                }

                @Override
                public final void onHttpError(int code) {
                    VideoRecorder.this.cleanup();
                }

                @Override
                public final void onNetworkFailure() {
                    VideoRecorder.this.cleanup();
                }
            });
        }
        else {
            // A file that was never marked recorded, or that has no track fast enough, is not sent
            // and is removed instead.
            this.cleanup();
        }
    }
    
    public final void cleanup() {
        // Resetting recorded makes any later upload() on this instance skip sending and go
        // straight to cleanup.
        this.recorded = false;
        this.file.delete();
        IDnowOrchestrator.getInstance().onRecordingDone();
    }
    
    private boolean hasValidFrameRate() {
        final MediaExtractor mediaExtractor = new MediaExtractor();
        // The loop body returns on its first pass, so it runs only once. The finally block
        // releases the extractor on every return path.
        while (true) {
            try {
                mediaExtractor.setDataSource(this.file.getAbsolutePath());
                for (int i = 0; i < mediaExtractor.getTrackCount(); ++i) {
                    final MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                    // A track counts only if it declares a frame-rate key. For example, with a
                    // minimum of 25, a track at 30 passes, while a track without the key is
                    // skipped.
                    if (trackFormat.containsKey("frame-rate") && trackFormat.getInteger("frame-rate") >= IDnowSessionStore.getInstance().recording.getMinFps()) {
                        return true;
                    }
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
            finally {
                mediaExtractor.release();
            }
            // This is reached when no track met the minimum or the file had no tracks.
            return false;
        }
    }
}
