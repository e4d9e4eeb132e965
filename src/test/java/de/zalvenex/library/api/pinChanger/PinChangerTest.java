package de.zalvenex.library.api.pinChanger;

import android.app.Activity;
import android.app.Application;

import de.zalvenex.library.api.Can;
import de.zalvenex.library.api.CheckFailedReason;
import de.zalvenex.library.api.SecretWrong;
import de.zalvenex.library.api.ZalvenexAuthenticationLibrary;
import de.zalvenex.library.api.authentication.Pin;
import de.zalvenex.standin.card.StandInCard;
import de.zalvenex.standin.card.StandInIsoDep;
import de.zalvenex.standin.card.StandInNfc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = StandInIsoDep.class)
public class PinChangerTest {

    private Activity activity;
    private final Events events = new Events();

    @Before
    public void setUp() {
        // NFC is on before setup runs what an earlier test's card work left on the main looper
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        StandInNfc.enable(controller.get());
        // setup() runs only after NFC is enabled on this activity.
        activity = controller.setup().get();
    }

    @Test
    public void transportPinIsChangedToTheNewSixDigitPin() {
        // The card's arguments are PIN, CAN and PUK, and a five-digit PIN serves as the transport
        // PIN.
        StandInCard card = new StandInCard("12345", "123456", "1234567890");

        ZalvenexAuthenticationLibrary.INSTANCE.pinChanger()
            .changeFiveDigitPin(new TPin(new int[] {1, 2, 3, 4, 5}), pin(654321), activity, events);
        StandInNfc.holdUntil(activity, card, () -> events.contains("success"), 30_000);

        assertEquals("654321", card.getPin());
        // Exactly these two events must arrive, in this order.
        assertEquals(List.of("found", "success"), events.list);
    }

    @Test
    public void sixDigitPinIsChanged() {
        StandInCard card = new StandInCard("111111", "123456", "1234567890");

        // The six-digit change is called on the implementation directly and not through the
        // library object.
        new SixDigitPinChangerImpl().changeSixDigitPin(pin(111111), pin(222222), activity, events);
        StandInNfc.holdUntil(activity, card, () -> events.contains("success"), 30_000);

        assertEquals("222222", card.getPin());
    }

    @Test
    public void wrongPinReportsTheTriesLeftAndChangesNothing() {
        StandInCard card = new StandInCard("111111", "123456", "1234567890");

        new SixDigitPinChangerImpl().changeSixDigitPin(pin(999999), pin(222222), activity, events);
        // Events.contains matches whole strings only, so this wait checks whether the last entry
        // starts with "wrong".
        StandInNfc.holdUntil(activity, card, () -> !events.list.isEmpty() && events.list.get(events.list.size() - 1).startsWith("wrong"), 30_000);

        assertEquals("wrong PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED", events.list.get(events.list.size() - 1));
        assertEquals(2, card.getPinRetryCounter());
        // A wrong old PIN leaves the stored PIN unchanged.
        assertEquals("111111", card.getPin());
    }

    @Test
    public void suspendedPinNeedsTheCanFirst() {
        StandInCard card = new StandInCard("12345", "123456", "1234567890");
        // With one try left, the card demands the CAN first, and the change must not happen
        // without it.
        card.setPinRetryCounter(1);

        ZalvenexAuthenticationLibrary.INSTANCE.pinChanger()
            .changeFiveDigitPin(new TPin(new int[] {1, 2, 3, 4, 5}), pin(654321), activity, events);
        StandInNfc.holdUntil(activity, card, () -> events.contains("check failed ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED"), 30_000);
        assertEquals("12345", card.getPin());

        PinChanger withCan = ZalvenexAuthenticationLibrary.INSTANCE.pinChanger();
        // The CAN matches the card's second constructor argument.
        withCan.setCan(new Can(new int[] {1, 2, 3, 4, 5, 6}));
        // A new recorder, so the "success" check waits for this second change alone.
        Events second = new Events();
        withCan.changeFiveDigitPin(new TPin(new int[] {1, 2, 3, 4, 5}), pin(654321), activity, second);
        StandInNfc.holdUntil(activity, card, () -> second.contains("success"), 30_000);
        assertEquals("654321", card.getPin());
        // The successful change also restores the retry counter to 3.
        assertEquals(3, card.getPinRetryCounter());
    }

    @Test
    public void blockedAndDeactivatedCardsEndTheChange() {
        StandInCard blocked = new StandInCard("12345", "123456", "1234567890");
        // A retry counter of 0 means the card is blocked, so the change ends with CARD_BLOCKED.
        blocked.setPinRetryCounter(0);
        ZalvenexAuthenticationLibrary.INSTANCE.pinChanger()
            .changeFiveDigitPin(new TPin(new int[] {1, 2, 3, 4, 5}), pin(654321), activity, events);
        StandInNfc.holdUntil(activity, blocked, () -> events.contains("terminated CARD_BLOCKED"), 30_000);

        StandInCard deactivated = new StandInCard("12345", "123456", "1234567890");
        deactivated.setDeactivated(true);
        Events second = new Events();
        ZalvenexAuthenticationLibrary.INSTANCE.pinChanger()
            .changeFiveDigitPin(new TPin(new int[] {1, 2, 3, 4, 5}), pin(654321), activity, second);
        StandInNfc.holdUntil(activity, deactivated, () -> second.contains("terminated CARD_DEACTIVATED"), 30_000);
        // A deactivated card ends the change before the PIN is touched.
        assertEquals("12345", deactivated.getPin());
    }

    @Test
    public void lostCardIsReportedAndTheChangeGoesOnWhenItIsBack() {
        StandInCard card = new StandInCard("12345", "123456", "1234567890");
        // The card is made to leave the field partway through the change. The first hold ends once
        // "lost" is recorded, and the second hold presents the card again.
        card.removeAfter(20);

        ZalvenexAuthenticationLibrary.INSTANCE.pinChanger()
            .changeFiveDigitPin(new TPin(new int[] {1, 2, 3, 4, 5}), pin(654321), activity, events);
        StandInNfc.holdUntil(activity, card, () -> events.contains("lost"), 30_000);
        StandInNfc.holdUntil(activity, card, () -> events.contains("success"), 30_000);

        // Found and lost must alternate exactly once before success, and the change completes
        // after the card returns.
        assertEquals(List.of("found", "lost", "found", "success"), events.list);
        assertEquals("654321", card.getPin());
    }

    @Test
    public void cardWithoutEidApplicationIsNoEidCard() {
        StandInCard card = new StandInCard("12345", "123456", "1234567890");
        // A card without the eID application is reported through onEidCardCheckFailed, not through
        // a termination.
        card.removeEidApplication();

        ZalvenexAuthenticationLibrary.INSTANCE.pinChanger()
            .changeFiveDigitPin(new TPin(new int[] {1, 2, 3, 4, 5}), pin(654321), activity, events);
        StandInNfc.holdUntil(activity, card, () -> events.contains("check failed NO_EID_CARD"), 30_000);
    }

    /**
     * Splits a number into six digits, filling from the last place. pin(654321) gives 6,5,4,3,2,1,
     * pin(42) gives 0,0,0,0,4,2, and any digits above the sixth are dropped.
     */
    private static Pin pin(int digits) {
        int[] array = new int[6];
        for (int i = 5; i >= 0; i--, digits /= 10) {
            array[i] = digits % 10;
        }
        return new Pin(array);
    }

    static final class Events implements PinChangerCallback {
        final List<String> list = new CopyOnWriteArrayList<>();

        boolean contains(String event) {
            // An exact match on the whole string, so a call must be given the full event text,
            // such as "check failed NO_EID_CARD".
            return list.contains(event);
        }

        @Override
        public void onSuccess() {
            list.add("success");
        }

        @Override
        public void onProcessTerminated(TerminationReason terminationReason) {
            list.add("terminated " + terminationReason);
        }

        @Override
        public void onSecretWrong(SecretWrong triesLeft) {
            list.add("wrong " + triesLeft);
        }

        @Override
        public void onEidCardCheckFailed(CheckFailedReason failedReason) {
            list.add("check failed " + failedReason);
        }

        @Override
        public void onEidCardFound() {
            list.add("found");
        }

        @Override
        public void onEidCardLost() {
            list.add("lost");
        }
    }
}
