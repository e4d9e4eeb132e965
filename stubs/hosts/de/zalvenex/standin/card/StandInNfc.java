package de.zalvenex.standin.card;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the stand-in ID card (a device that can't be had here): switches NFC on under
 * Robolectric and holds a stand-in card to the phone once the app listens for cards.
 */
public final class StandInNfc {

    private StandInNfc() {
    }

    /**
     * NFC present and switched on for the activity.
     */
    public static void enable(Activity activity) {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
    }

    /**
     * Holds the card to the phone if an activity is in NFC reader mode; call it from the test's
     * wait loop (main thread). Returns true when the card was handed over.
     */
    public static boolean present(Activity activity, StandInCard card) {
        shadowOf(Looper.getMainLooper()).idle();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (!shadowOf(adapter).isInReaderMode()) {
            return false;
        }
        shadowOf(adapter).dispatchTagDiscovered(StandInIsoDep.tag(card));
        return true;
    }

    /**
     * Runs the main looper, holds the card to the phone once the app listens, and waits until done
     * holds; fails after the timeout.
     */
    public static void holdUntil(Activity activity, StandInCard card, BooleanSupplier done, long timeoutMs) {
        boolean[] presented = {false};
        idleUntil(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            if (!presented[0]) {
                presented[0] = present(activity, card);
            }
            return false;
        }, timeoutMs);
    }

    /**
     * Runs the main looper until done holds; fails after the timeout.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
