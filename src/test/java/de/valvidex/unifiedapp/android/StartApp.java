package de.valvidex.unifiedapp.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import de.valvidex.android.eid.eIDSdk;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.standin.IdentRestServer;
import de.valvidex.core.standin.IdentSessionServer;
import de.valvidex.render.RenderFlags;
import de.valvidex.unifiedSDK.android.UnifiedSDK;
import de.valvidex.unifiedSDK.standin.UnifiedBackendServer;
import de.zalvenex.standin.card.StandInCard;
import de.zalvenex.standin.card.StandInIsoDep;
import de.zalvenex.standin.hosts.EidHosts;

/**
 * The start command (README): runs the app in its Robolectric host against the stand-in servers
 * of stubs/hosts, started on this machine, and performs the steps of the file named by -Dsteps,
 * one a line ('#' starts a comment): type ID TEXT (clears the field, then types key by key),
 * click ID-OR-TEXT, back, wait MS, open URI, shot NAME (PNG under target/screens/), network on|off,
 * nfc on|off. After each step it prints the top activity, the ids and texts of its visible views
 * and any dialog showing.
 * Without steps it shows the first screens and stops. Whenever the app listens for ID cards, the
 * stand-in card (PIN 123456, CAN 654321) is held to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = StandInIsoDep.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The stand-in servers, and the app's host settings pointed at them. */
    static final class Hosts implements AutoCloseable {
        final EidHosts eid;
        final UnifiedBackendServer backend;
        final IdentRestServer identRest;
        final IdentSessionServer identSession;
        /** the ID card held to the phone: PIN 123456, CAN 654321, PUK 1234567890 */
        final StandInCard card = new StandInCard("123456", "654321", "1234567890");

        Hosts() throws IOException {
            // the SDK's static state as a new process has it
            android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
            UnifiedSDK.setTransactionToken("", context);
            UnifiedSDK.setCompanyId("", context);
            UnifiedSDK.messages = null;
            // one API host, as the app has it: the eID backend, which hands what it does not
            // serve itself (the unified REST calls) to the unified backend
            backend = UnifiedBackendServer.start();
            eid = EidHosts.start(EidHosts.DEFAULT_SESSIONS, new URL(backend.url() + "/"));
            String api = eid.endpoint().toString();
            UnifiedSDK.setCustomHosts(api.substring(0, api.length() - 1), "", "", "", "", 3478);
            UnifiedSDK.setEnvironment(UnifiedSDK.Server.CUSTOM);
            // the stand-ins' certificate is made for the run
            UnifiedSDK.setAllowInvalidCertificates(true);
            eIDSdk.setCertificateHashes(Collections.singletonList(eid.certificateHash()));
            identRest = IdentRestServer.start();
            identSession = IdentSessionServer.start(System.getProperty("session.script", "ident-session.txt"), identRest::identForSession);
            ServerEnvironment.customServer = ServerEnvironment.custom(identRest.url(), identSession.url());
            RenderFlags.useFakeTracker = true;
        }

        @Override
        public void close() throws IOException {
            UnifiedSDK.setEnvironment(null);
            ServerEnvironment.customServer = null;
            backend.close();
            eid.close();
            identRest.close();
            identSession.close();
        }
    }

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? Collections.singletonList("wait 2700")
                : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8);
        try (Hosts hosts = new Hosts()) {
            AppHost app = AppHost.launch();
            app.card = hosts.card;
            System.out.println("== start\n" + app.screen());
            for (String line : lines) {
                String step = line.replaceAll("#.*", "").trim();
                if (!step.isEmpty()) {
                    perform(app, step);
                    System.out.println("== " + step + "\n" + app.screen());
                }
            }
        }
    }

    private static void perform(AppHost app, String step) throws IOException {
        String[] p = step.split("\\s+", 3);
        switch (p[0]) {
            case "type":
                app.type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "click":
                app.click(step.substring(6).trim());
                break;
            case "back":
                app.back();
                break;
            case "wait":
                app.waitFor(Long.parseLong(p[1]));
                break;
            case "open":
                app.open(p[1]);
                break;
            case "shot":
                System.out.println("saved " + app.shot(new File("target/screens"), p[1]));
                break;
            case "network":
                app.network(p[1].equals("on"));
                break;
            case "nfc":
                app.nfc(p[1].equals("on"));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }
}
