/*
 * Loads Lottie animations into views, preferring animation JSON held in ConfigCache under a given
 * key and otherwise falling back to a bundled resource id, with optional tinting. Tinting works
 * through COLOR_FILTER value callbacks on key paths. The per-property variant waits for the
 * composition to load, because key paths can only be resolved against a loaded composition.
 * BitmapLoadTask separately decodes image bytes off the UI thread.
 */
package de.valvidex.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.valvidex.core.data.ConfigCache;
import de.valvidex.core.ui.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.List;

public final class LottieHelper {

    /**
     * With cached JSON, every key path ("**") is tinted with SRC_ATOP and the animation plays.
     * Without it, the resource is shown as a plain image under a SRC_IN view color filter and
     * nothing plays.
     */
    public static void loadAnimationTinted(LottieAnimationView animationView, String animationValueKey, int defaultAnimationId, int color) {
        String animationValue = ConfigCache.getValue(animationValueKey);
        if (CollectionUtils.isNotEmpty(animationValue)) {
            animationView.setAnimationFromJson(animationValue, null);
            animationView.addValueCallback(
                    new KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    new SimpleLottieValueCallback<ColorFilter>() {
                        @Override
                        public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                            return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        }
                    });

            animationView.playAnimation();
        } else {
            animationView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            animationView.setImageResource(defaultAnimationId);
        }
    }

    /**
     * Plays in both cases, whichever source was chosen.
     */
    public static void loadAnimation(LottieAnimationView animationView, String animationValueKey, int defaultAnimationId) {
        String animationValue = ConfigCache.getValue(animationValueKey);
        if (CollectionUtils.isNotEmpty(animationValue)) {
            animationView.setAnimationFromJson(animationValue, null);
        } else {
            animationView.setAnimation(defaultAnimationId);
        }

        animationView.playAnimation();
    }

    /**
     * Holds the ImageView weakly so a discarded view is not kept alive while decoding. Only the
     * first byte array passed to execute is decoded. A null bitmap, from undecodable bytes, or a
     * collected view leaves the view unchanged.
     */
    public static final class BitmapLoadTask extends AsyncTask<byte[], Void, Bitmap> {

        private final WeakReference<ImageView> imageViewRef;
        private byte[] imageBytes;

        public BitmapLoadTask(ImageView imageView) {
            this.imageViewRef = new WeakReference<>(imageView);
        }

        protected Bitmap doInBackground(byte[]... params) {
            this.imageBytes = params[0];
            return BitmapFactory.decodeByteArray(this.imageBytes, 0, this.imageBytes.length);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if (this.imageViewRef != null && bitmap != null) {
                final ImageView imageView = this.imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Tints only key paths whose string form contains propertyTintName. A color equal to
     * ThemeColors.DEFAULT_GRAY means no tint is applied.
     */
    public static void loadAnimationWithProperty(LottieAnimationView animationView, String animationValueKey, int defaultAnimationId, String propertyTintName, @ColorInt int propertyTintColor) {
        String animationValue = ConfigCache.getValue(animationValueKey);
        if (CollectionUtils.isNotEmpty(animationValue)) {
            animationView.setAnimationFromJson(animationValue, null);
        } else {
            animationView.setAnimation(defaultAnimationId);
        }

        if (propertyTintColor != ThemeColors.DEFAULT_GRAY.intValue()) {
            applyColorToMatchingKeyPaths(animationView, propertyTintName, propertyTintColor);
        }

        animationView.playAnimation();
    }

    /**
     * Same source choice as loadAnimation, but starting playback is left to the caller.
     */
    public static void setAnimationNoPlay(LottieAnimationView animationView, String animationValueKey, int defaultAnimationId) {
        String animationValue = ConfigCache.getValue(animationValueKey);
        if (CollectionUtils.isNotEmpty(animationValue)) {
            animationView.setAnimationFromJson(animationValue, null);
        } else {
            animationView.setAnimation(defaultAnimationId);
        }
    }

    /**
     * The key path matches the element named shapeName and everything beneath it. A fresh SRC_ATOP
     * filter is returned each time the value is requested.
     */
    public static void addColorFilter(LottieAnimationView animationView, String shapeName, @ColorInt int color) {
        animationView.addValueCallback(
                new KeyPath(shapeName, "**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                });
    }

    /**
     * A null or empty keyName does nothing. Otherwise a listener waits for the composition,
     * resolves every key path, and tints each path whose string form contains keyName.
     */
    private static void applyColorToMatchingKeyPaths(LottieAnimationView animationView, final String keyName, final @ColorInt int color) {
        if (!TextUtils.isEmpty(keyName)) {
            animationView.addLottieOnCompositionLoadedListener(
                    new LottieOnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(LottieComposition composition) {
                            // Resolve all key paths in the composition
                            List<KeyPath> resolvedPaths = animationView.resolveKeyPath(new KeyPath("**"));

                            // Filter through each keypath using some matching logic:
                            for (int i = 0; i < resolvedPaths.size(); i++) {
                                if (resolvedPaths.get(i).toString().contains(keyName)) {
                                    // Apply the effect to each matching keypath
                                    LottieHelper.addColorFilter(animationView, resolvedPaths.get(i).toString().length() > 15 ? resolvedPaths.get(i).toString().substring(14, resolvedPaths.get(i).toString().indexOf(",")) : "", color);
                                }
                            }
                        }
                    });
        }
    }
}
