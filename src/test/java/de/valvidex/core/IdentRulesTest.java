/*
 * Checks two rules the bootstrap rests on without any server: how applyResources maps
 * customization keys onto customer config fields, and how tokens are validated and the server
 * chosen. tearDown clears the custom server and resets the config through resetCustomerConfig,
 * which IdentBootstrapTest also calls after each of its tests.
 */
package de.valvidex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.valvidex.core.data.rest.IDnowResources;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the bootstrap rests on: which customization lands where, and which token is valid. */
@RunWith(RobolectricTestRunner.class)
public class IdentRulesTest {

    @After
    public void tearDown() throws Exception {
        ServerEnvironment.customServer = null;
        resetCustomerConfig();
    }

    /** Every setting back to unset, as a new process has them, for the tests that follow. */
    static void resetCustomerConfig() throws IllegalAccessException {
        // Reflection over every declared field, skipping statics, so config fields added later are
        // reset too; int fields get 0 and every other instance field gets null.
        for (Field f : CustomerConfig.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                // Lets private fields be written.
                f.setAccessible(true);
                f.set(CustomerConfig.getInstance(), f.getType() == int.class ? (Object) 0 : null);
            }
        }
        // Text overrides live in LocalizedStrings, not in the config, so they are cleared on their
        // own.
        LocalizedStrings.setOverrides(null);
    }

    private static void apply(Map<String, String> customizations) {
        // Wraps the map as resources with an empty second map and null other parts, so
        // applyResources runs with no network at all.
        IDnowOrchestrator.applyResources(new IDnowResources(customizations, new HashMap<>(), null, null, null, null, null, null, null));
    }

    @Test
    public void customizationsReachTheFieldsTheirReadersUse() {
        Map<String, String> c = new HashMap<>();
        c.put("public.idnow.platform.consentScreen", "true");
        c.put("public.idnow.platform.enableManualCaptureApp", "true");
        c.put("public.idnow.platform.abort.ident.choose.reason", "true");
        c.put("public.idnow.platform.abort.ident.choose.reasonIsMandatory", "true");
        c.put("public.idnow.platform.security.feature.disable.flashlight", "true");
        c.put("public.idnow.platform.isFullFrameForSecurityFeature", "true");
        c.put("public.idnow.platform.showFinishScreen", "false");
        c.put("public.idnow.platform.app.finishScreenButtonvisible", "true");
        c.put("public.idnow.platform.liveness.turningface.waitingtime", "4000");
        c.put("public.idnow.platform.button.corner.radius", "12");
        c.put("public.idnow.platform.app.delayBeforeUrlAutoRedirect", "5000");
        c.put("public.idnow.platform.app.reconnectTimeout", "20000");
        c.put("public.idnow.platform.app.nfcRetryCount", "4");
        c.put("public.idnow.platform.app.autoHideInstruction", "true");
        c.put("public.idnow.platform.app.instructionShowTime", "6000");
        c.put("idnow.platform.components", "[\"OTP_AUTH\",\"NFC\"]");
        apply(c);

        CustomerConfig config = CustomerConfig.getInstance();
        assertTrue(config.isLiveCheck());
        assertTrue(config.isSkipIntro());
        assertTrue(config.isFrontCamera());
        assertTrue(config.isFlashEnabled());
        assertTrue(config.isOfflineMode());
        assertTrue(config.isSelfieRequired());
        // showFinishScreen "false" reads back as isDebugMode false, so that field holds the
        // setting itself.
        assertFalse(config.isDebugMode());
        assertTrue(config.testMode);
        assertEquals(4000, config.getReadTimeout());
        assertEquals(12, (int) config.getCompressionLimit());
        assertEquals(5000, config.getUploadTimeout());
        assertEquals(20000, (int) config.maxFileSizeKb);
        assertEquals(4, config.getRetryLimit());
        assertTrue(config.webRtcEnabled);
        assertEquals(6000, config.getSocketTimeout());
        // The components JSON array is parsed into a list in supportedLanguages, in the order
        // given.
        assertEquals(Arrays.asList("OTP_AUTH", "NFC"), config.supportedLanguages);

        // absent keys go back to their defaults: no consent screen, finish screen shown
        apply(new HashMap<>());
        assertFalse(config.isLiveCheck());
        assertFalse(config.isSkipIntro());
        assertFalse(config.isFlashEnabled());
        assertTrue(config.isDebugMode());
    }

    @Test
    public void tokensMustFitTheServersPatternAndTheSettingPicksTheServer() {
        // A config built with no custom server set targets LIVE.
        IDnowOrchestrator.config = IDnowConfig.Builder.getInstance().build();
        assertEquals(ServerEnvironment.Environment.LIVE, IDnowOrchestrator.config.environment);
        // Valid tokens in these cases are three capital letters, a dash and five capital letters;
        // surrounding spaces are tolerated, while four letters after the dash, lowercase or an
        // empty string fail.
        assertFalse(IDnowCommonUtils.transactionNumberInvalid("ABC-DEFGH"));
        assertFalse(IDnowCommonUtils.transactionNumberInvalid(" TST-ABCDE "));
        assertTrue(IDnowCommonUtils.transactionNumberInvalid("ABC-DEFG"));
        assertTrue(IDnowCommonUtils.transactionNumberInvalid("abc-defgh"));
        assertTrue(IDnowCommonUtils.transactionNumberInvalid(""));

        // The config is built again after the custom server is set, and that build reports a
        // custom server whose REST and websocket base URLs resolve by endpoint type.
        ServerEnvironment.customServer = ServerEnvironment.custom("http://127.0.0.1:1234/", "ws://127.0.0.1:1235/");
        IDnowOrchestrator.config = IDnowConfig.Builder.getInstance().build();
        assertTrue(IDnowOrchestrator.config.isCustomServer());
        assertEquals("ws://127.0.0.1:1235/", ServerEnvironment.resolveBaseUrl(IDnowOrchestrator.config.environment, ServerEnvironment.EndpointType.WEBSOCKET));
        assertEquals("http://127.0.0.1:1234/", ServerEnvironment.resolveBaseUrl(IDnowOrchestrator.config.environment, ServerEnvironment.EndpointType.REST));
        // The same token pattern applies under a custom server: AIT-READY passes, AIT-READ with
        // four letters fails.
        assertFalse(IDnowCommonUtils.transactionNumberInvalid("AIT-READY"));
        assertTrue(IDnowCommonUtils.transactionNumberInvalid("AIT-READ"));
    }
}
