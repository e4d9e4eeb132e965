/*
 * Chooses the video capture settings for a recording. On construction it reads the display
 * density. Unless IDnowCommonUtils.isEnabled() returns true, it then searches a fixed list of
 * CamcorderProfile ids for the first profile the device supports that meets the session's minimum
 * frame rate and size. Width, height, frame rate and bit rate come from that profile. When no
 * profile qualifies, they come from the session minimums with a fixed bit rate of 1500000.
 */
package de.valvidex.core.capture.video;

import android.content.Context;
import android.media.CamcorderProfile;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import de.valvidex.core.data.rest.IDnowRecording;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.util.IDnowCommonUtils;

public final class VideoConfig {
    public CamcorderProfile camcorderProfile;
    int bitRate;
    int fps;
    int height;
    int width;
    /**
     * Profile ids are tried in array order and the first one that fits is returned, so earlier
     * entries take priority over later ones.
     */
    private static final int[] candidateProfiles = new int[]{4, 5, 6, 8, 1};
    int densityDpi;

    public VideoConfig(final Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getRealMetrics(dm);
        this.densityDpi = dm.densityDpi;
        if (!IDnowCommonUtils.isEnabled()) {
            // When isEnabled() is true, no profile lookup happens, camcorderProfile stays null and
            // the fallback branch below supplies every value.
            this.camcorderProfile = selectProfile();
        }
        if (this.camcorderProfile != null) {
            this.width = this.camcorderProfile.videoFrameWidth;
            this.height = this.camcorderProfile.videoFrameHeight;
            this.fps = this.camcorderProfile.videoFrameRate;
            this.bitRate = this.camcorderProfile.videoBitRate;
        } else {
            this.width = IDnowSessionStore.getInstance().recording.getMinWidth();
            this.height = IDnowSessionStore.getInstance().recording.getMinHeight();
            this.fps = IDnowSessionStore.getInstance().recording.getMinFps();
            // The session store supplies no bit rate, so a fixed 1500000 is used whenever no
            // profile was selected.
            this.bitRate = 1500000;
        }
    }

    private static CamcorderProfile selectProfile() {
        final IDnowRecording recording = IDnowSessionStore.getInstance().recording;
        final int[] candidateProfiles = VideoConfig.candidateProfiles;
        for (int length = candidateProfiles.length, i = 0; i < length; ++i) {
            final int profile = candidateProfiles[i];
            try {
                if (CamcorderProfile.hasProfile(profile)) {
                    final CamcorderProfile value = CamcorderProfile.get(profile);
                    if (value.videoFrameRate >= recording.getMinFps() && value.videoFrameWidth >= recording.getMinWidth() && value.videoFrameHeight >= recording.getMinHeight()) {
                        return value;
                    }
                    // also accept the profile when its dimensions match in the rotated orientation
                    if (value.videoFrameRate >= recording.getMinFps() && value.videoFrameWidth >= recording.getMinHeight() && value.videoFrameHeight >= recording.getMinWidth()) {
                        return value;
                    }
                }
            } catch (Exception e) {
                // A profile id whose lookup throws is logged and skipped, so the search goes on to
                // the next candidate instead of ending.
                e.printStackTrace();
                continue;
            }
        }
        // This is reached when no listed profile is supported or large enough, and the constructor
        // then falls back to the session minimums.
        return null;
    }
}
