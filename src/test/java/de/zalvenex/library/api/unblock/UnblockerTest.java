/*
 * Robolectric tests of the library's unblocker. Each test builds a StandInCard with a PIN retry
 * counter, calls unblock with a PUK, the resumed activity and an Events recorder, then hands the
 * card to StandInNfc.holdUntil with a condition on the recorded events. Once that returns, three
 * of the tests check the recorded events, the card's retry counter or both.
 */
package de.zalvenex.library.api.unblock;

import android.app.Activity;
import android.app.Application;

import de.zalvenex.library.api.ZalvenexAuthenticationLibrary;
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

/**
 * Registers StandInIsoDep as a Robolectric shadow for every test here, and runs them with a plain
 * Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = StandInIsoDep.class)
public class UnblockerTest {

    /**
     * Its ten digits match the third string given to StandInCard, 1234567890. The wrong-PUK test
     * uses ten nines instead.
     */
    private static final Puk PUK = new Puk(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0});

    private Activity activity;
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty event
     * list.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        // NFC is on before setup runs what an earlier test's card work left on the main looper
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        StandInNfc.enable(controller.get());
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible, so the unblocker gets a resumed activity.
        activity = controller.setup().get();
    }

    @Test
    public void blockedPinIsUnblockedWithThePuk() {
        StandInCard card = blockedCard();

        ZalvenexAuthenticationLibrary.INSTANCE.unblocker().unblock(PUK, activity, events);
        StandInNfc.holdUntil(activity, card, () -> events.list.contains("success"), 30_000);

        // List equality compares elements in order, so this fails if the card is reported lost, if
        // "found" is recorded twice, or if "success" comes before "found".
        assertEquals(List.of("found", "success"), events.list);
        // After the PUK unblocks it, the PIN retry counter on this card is back at 3.
        assertEquals(3, card.getPinRetryCounter());
    }

    @Test
    public void wrongPukLeavesThePinBlocked() {
        StandInCard card = blockedCard();

        ZalvenexAuthenticationLibrary.INSTANCE.unblocker()
            .unblock(new Puk(new int[] {9, 9, 9, 9, 9, 9, 9, 9, 9, 9}), activity, events);
        StandInNfc.holdUntil(activity, card, () -> events.list.contains("puk wrong"), 30_000);

        // Only the counter is checked here, so the event list may hold entries besides "puk
        // wrong", such as "found".
        assertEquals(0, card.getPinRetryCounter());
    }

    @Test
    public void pinThatIsNotBlockedIsReportedWithoutUsingThePuk() {
        StandInCard card = new StandInCard("111111", "123456", "1234567890");
        // A counter above 0 is the not-blocked case; the check at the end expects it unchanged.
        card.setPinRetryCounter(2);

        ZalvenexAuthenticationLibrary.INSTANCE.unblocker().unblock(PUK, activity, events);
        StandInNfc.holdUntil(activity, card, () -> events.list.contains("not blocked"), 30_000);

        assertEquals(List.of("found", "not blocked"), events.list);
        assertEquals(2, card.getPinRetryCounter());
    }

    @Test
    public void responseWithWrongSecureMessagingMacEndsTheUnblockWithAnError() {
        StandInCard card = blockedCard();
        card.corruptResponseMacs();

        ZalvenexAuthenticationLibrary.INSTANCE.unblocker().unblock(PUK, activity, events);
        // This wait is the only check: the test passes once onProcessTerminated has recorded the
        // reason GENERAL_ERROR.
        StandInNfc.holdUntil(activity, card, () -> events.list.contains("terminated GENERAL_ERROR"), 30_000);
    }

    /**
     * A card with a PIN retry counter of 0, the blocked state three of the tests start from. The
     * three strings are the same as in the not-blocked test.
     */
    private static StandInCard blockedCard() {
        StandInCard card = new StandInCard("111111", "123456", "1234567890");
        card.setPinRetryCounter(0);
        return card;
    }

    /**
     * Records each callback as a short string, in the order the calls arrive. The two callbacks
     * that carry a reason append it through its toString.
     */
    static final class Events implements UnblockerCallback {
        /**
         * CopyOnWriteArrayList lets entries be added from one thread and read from another without
         * a lock.
         */
        final List<String> list = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess() {
            list.add("success");
        }

        @Override
        public void onPukWrong() {
            list.add("puk wrong");
        }

        @Override
        public void onEidCardNotBlocked() {
            list.add("not blocked");
        }

        @Override
        public void onEidCardCheckFailed(UnblockerCheckFailedReason failedReason) {
            list.add("check failed " + failedReason);
        }

        @Override
        public void onProcessTerminated(UnblockerTerminationReason terminationReason) {
            list.add("terminated " + terminationReason);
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
