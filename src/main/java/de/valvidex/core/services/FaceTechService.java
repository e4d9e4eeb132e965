/*
 * Decodes document images that are kept in IDnowSessionStore as Base64 strings and sends them with
 * the document type for the liveness check. start() reads missingFields entries 0 to 5 as front,
 * back, machine1, machine2, mrz and face, and requiredFields entry 0 as mrz2. The request goes out
 * only when a document type and a front image are present. After sending, the three store fields
 * are cleared, so a second start() sends nothing until they are set again.
 */
package de.valvidex.core.services;

import android.text.TextUtils;
import android.util.Base64;

import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

class FaceTechService extends AbstractSessionService<FaceComparisonResponse> {


    private static String tag = "h";

    public FaceTechService(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData sessionState) {
        InsightsTracker.recordEvent("Face Tech started*");
        this.sessionState = sessionState.state;

        String id = IDnowSessionStore.getInstance().documentType;

        byte[] front = null;
        byte[] back = null;
        byte[] machine1 = null;
        byte[] machine2 = null;
        byte[] mrz = null;
        byte[] face = null;

        String[] snapshots = IDnowSessionStore.getInstance().missingFields;
        // The required-fields images; mrz2 decodes entry 0 of this array.
        String[] secondSnapshots = IDnowSessionStore.getInstance().requiredFields;

        // images decoded before a failing entry are kept, the rest stay null
        if (snapshots != null) {
            // Entries past the array's end stay null. For example, a 2-entry array fills only
            // front and back.
            try {
                front = snapshots.length > 0 ? Base64.decode(snapshots[0], Base64.DEFAULT) : null;
                back = snapshots.length > 1 ? Base64.decode(snapshots[1], Base64.DEFAULT) : null;
                machine1 = snapshots.length > 2 ? Base64.decode(snapshots[2], Base64.DEFAULT) : null;
                machine2 = snapshots.length > 3 ? Base64.decode(snapshots[3], Base64.DEFAULT) : null;
                mrz = snapshots.length > 4 ? Base64.decode(snapshots[4], Base64.DEFAULT) : null;
                face = snapshots.length > 5 ? Base64.decode(snapshots[5], Base64.DEFAULT) : null;

            } catch (IllegalArgumentException e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

        byte[] mrz2 = null;

        if (secondSnapshots != null) {
            try {
                mrz2 = secondSnapshots.length > 0 ? Base64.decode(secondSnapshots[0], Base64.DEFAULT) : null;
            } catch (IllegalArgumentException e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

        // front is the only image required. back, the machine images, mrz, face and mrz2 may be
        // null when sent.
        if (!TextUtils.isEmpty(id) && front != null) {
            network.sendFaceTecLiveness(network.nextRequestNumber(), this.sessionState, id, front, back, machine1, machine2, mrz, face, mrz2);
            // Clearing after the send keeps a later start() from sending the same images again.
            IDnowSessionStore.getInstance().documentType = null;
            IDnowSessionStore.getInstance().missingFields = null;
            IDnowSessionStore.getInstance().requiredFields = null;
        }
    }


    @Override
    public final ResponseEvent<FaceComparisonResponse> complete(WebSocketResponse response) {
        InsightsTracker.recordEvent("Face Tech finished*");

        return super.complete(response);
    }
}
