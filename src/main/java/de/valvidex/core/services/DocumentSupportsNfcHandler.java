/*
 * Decides whether the current document's NFC chip counts as supported and reports that flag to the
 * network. Unless the session store's debugMode is already set, start loads a DocumentInfo class
 * by reflection, builds it from store fields, asks it for chip support with the application
 * context, and sets debugMode when the answer is the SUPPORTED constant. The store's debugMode is
 * then sent as the flag. complete just delegates to the base service.
 */
package de.valvidex.core.services;

import android.content.Context;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.nfc.NfcChipSupportLabels;
import de.valvidex.core.util.InsightsTracker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the ReadID DocumentInfo object to find out whether the NFC chip is supported
 * and reports the result to the network.
 */
class DocumentSupportsNfcHandler extends AbstractSessionService<DocumentSupportsNfcResponse> {

    private static String tag = DocumentSupportsNfcHandler.class.getSimpleName();

    public DocumentSupportsNfcHandler(final SessionEventListener netClient) {
        super(netClient);
    }

    @Override
    public final void start(StartStateData data) {
        sessionState = data.state;
        final IDnowSessionStore store = IDnowSessionStore.getInstance();
        // When debugMode is already true the reflective check is skipped entirely and true is
        // sent.
        if (!store.debugMode) {
            try {
                Class<?> docInfoClass = Class.forName("com.readid.core.configuration.DocumentInfo");

                Constructor<?> docInfoConstructor = docInfoClass.getConstructor(String.class,
                        String.class, String.class, String.class);

                // The four-String constructor receives birthDate, nationality, street and
                // birthPlace from the store in that order; a missing class, constructor or method
                // throws and lands in the catch below.
                Object docInfoObj = docInfoConstructor.newInstance(store.birthDate,
                        store.nationality, store.street, store.birthPlace);

                Method getNFCChipSupport = docInfoClass.getMethod("getNFCChipSupport", Context.class);

                Enum nfcChipSupport = (Enum) getNFCChipSupport.invoke(docInfoObj, IDnowOrchestrator.getContext());

                Class nfcChipSupportEnumClass = Class.forName("com.readid.core.results.NFCChipSupport");
                Enum supportedEnumVal = Enum.valueOf(nfcChipSupportEnumClass, "SUPPORTED");

                // A null result, or any constant other than SUPPORTED, leaves debugMode unchanged.
                if (nfcChipSupport != null && nfcChipSupport == supportedEnumVal) {
                    store.debugMode = true;
                }

                if (nfcChipSupport != null) {
                    String docType = store.firstName;
                    String docCode = store.birthDate;
                    String docNumber = store.lastName;
                    String issuingCountry = store.nationality;
                    String birthday = store.street;

                    Map map = new HashMap();
                    map.put("documentType", docType);
                    map.put("documentCode", docCode);
                    map.put("documentNumber", docNumber);
                    map.put("issuingCountry", issuingCountry);
                    map.put("birthday", birthday);
                    map.put("NFCChipSupported", NfcChipSupportLabels.describe(nfcChipSupport));

                    InsightsTracker.recordEvent("ReadID Document Info");
                }


            } catch (Exception e) {
                // Any failure in the reflective calls is printed and swallowed, so the send below
                // still runs with whatever debugMode holds.
                e.printStackTrace();
                e.getMessage();
            }
        }
        // This send happens on every path and after the check, so its flag includes a SUPPORTED
        // result from this run.
        network.sendDocumentSupportsNfc(sessionState, network.nextRequestNumber(), store.debugMode);
    }

    @Override
    public final ResponseEvent<DocumentSupportsNfcResponse> complete(WebSocketResponse response) {
        response.toString();
        return super.complete(response);
    }
}
