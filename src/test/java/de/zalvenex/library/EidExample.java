package de.zalvenex.library;

import android.app.Activity;
import android.app.Application;

import de.zalvenex.library.api.ZalvenexAuthenticationLibrary;
import de.zalvenex.library.api.ZalvenexAuthenticationLibraryConfig;
import de.zalvenex.library.api.authentication.Authentication;
import de.zalvenex.library.api.authentication.AuthenticationCallback;
import de.zalvenex.library.api.authentication.Pin;
import de.zalvenex.library.api.authentication.StartCallback;
import de.zalvenex.library.api.pinChanger.PinChangerCallback;
import de.zalvenex.library.api.pinChanger.TPin;
import de.zalvenex.library.api.unblock.Puk;
import de.zalvenex.library.api.unblock.UnblockerCallback;
import de.zalvenex.standin.card.StandInCard;
import de.zalvenex.standin.card.StandInIsoDep;
import de.zalvenex.standin.card.StandInNfc;
import de.zalvenex.standin.hosts.EidHosts;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Example of the eID library against the stand-in ID card and the stand-in eID hosts, under
 * Robolectric: changes the transport PIN to a PIN, unblocks a blocked PIN with the PUK, then runs
 * an online authentication (start, then PIN authentication) to its result token, and prints the
 * callbacks the library gave. Run it with
 * {@code mvn -B -q test -Dtest=EidExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = StandInIsoDep.class)
public class EidExample {

    /**
     * A thread-safe list, so the proxy can append calls while finished() streams over it during
     * the wait.
     */
    private final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // NFC must be enabled on the activity before the library is asked to reach a card.
        StandInNfc.enable(activity);

        // The arguments are PIN, CAN and PUK. The five-digit PIN acts as the transport PIN here,
        // and the PUK matches the one given to the unblocker below.
        StandInCard newCard = new StandInCard("12345", "123456", "1234567890");
        System.out.println("Transport PIN change:");
        // printing() runs as an argument before the call, so the list is already empty when the
        // library starts reporting.
        ZalvenexAuthenticationLibrary.INSTANCE.pinChanger().changeFiveDigitPin(
            new TPin(new int[] {1, 2, 3, 4, 5}), new Pin(new int[] {2, 4, 6, 8, 0, 2}), activity, printing(PinChangerCallback.class));
        // The card stays presented until a terminal callback appears, within a limit of 60,000 ms.
        StandInNfc.holdUntil(activity, newCard, this::finished, 60_000);
        System.out.println("  the card's PIN is now " + newCard.getPin());

        StandInCard blockedCard = new StandInCard("111111", "123456", "1234567890");
        // A retry counter of 0 puts the PIN into the blocked state that the PUK lifts.
        blockedCard.setPinRetryCounter(0);
        System.out.println("Unblock:");
        ZalvenexAuthenticationLibrary.INSTANCE.unblocker().unblock(
            new Puk(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0}), activity, printing(UnblockerCallback.class));
        StandInNfc.holdUntil(activity, blockedCard, this::finished, 60_000);
        System.out.println("  PIN tries left: " + blockedCard.getPinRetryCounter());

        // try-with-resources closes the hosts after the authentication, whether it ends normally
        // or by exception.
        try (EidHosts hosts = EidHosts.start()) {
            StandInCard card = new StandInCard("123456", "654321", "1234567890");
            Authentication authentication = ZalvenexAuthenticationLibrary.INSTANCE.authenticate(
                ZalvenexAuthenticationLibraryConfig.Companion.newInstance(hosts.endpoint(), hosts.certificateHash(), activity));
            System.out.println("Start:");
            authentication.start("MT-EID", printing(StartCallback.class));
            // Starting only contacts the hosts, so no card is held. The onSuccess of StartCallback
            // also counts as finished.
            StandInNfc.idleUntil(this::finished, 60_000);
            System.out.println("PIN authentication:");
            authentication.pinAuthentication(new Pin(new int[] {1, 2, 3, 4, 5, 6}), printing(AuthenticationCallback.class));
            StandInNfc.holdUntil(activity, card, this::finished, 60_000);
            // The hosts keep what the eID server read for each mobile token, here looked up under
            // the token passed to start.
            System.out.println("  the eID server read " + hosts.session("MT-EID").documentType() + " of "
                + hosts.session("MT-EID").givenNames() + " " + hosts.session("MT-EID").familyNames());
        }
    }

    private boolean finished() {
        // Recorded calls begin with the method name, so these prefixes pick out the calls that end
        // a stage, whether it succeeds or fails.
        return callbacks.stream().anyMatch(c -> c.startsWith("onSuccess") || c.startsWith("onProcessTerminated")
            || c.startsWith("onPukWrong") || c.startsWith("onSecretWrong") || c.startsWith("onEidCardNotBlocked"));
    }

    /**
     * A callback that prints and records every call it gets.
     */
    private <T> T printing(Class<T> callbackType) {
        callbacks.clear();
        // The proxy implements just the one callback interface, and every call on it goes to the
        // handler below.
        return callbackType.cast(Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[] {callbackType},
            (proxy, method, args) -> {
                // Calls to Object methods are answered directly and not recorded: equals by
                // identity, hashCode by identity hash, and toString with the interface's simple
                // name.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : callbackType.getSimpleName();
                }
                // args is null for methods without parameters. deepToString also prints the
                // contents of array arguments, such as a String[].
                String call = method.getName() + (args == null ? "()" : Arrays.deepToString(args));
                System.out.println("  " + callbackType.getSimpleName() + "." + call);
                callbacks.add(call);
                // The proxy returns null for every recorded call, so it suits callback methods
                // that return void.
                return null;
            }));
    }
}
