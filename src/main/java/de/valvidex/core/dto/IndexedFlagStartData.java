/*
 * Start data pairing a SessionState with an IndexedFlagPayload that holds an integer index and a
 * boolean flag. Both are fixed at construction and readable as public final fields.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

public final class IndexedFlagStartData extends StartStateData<IndexedFlagStartData.IndexedFlagPayload> {

    public IndexedFlagStartData(SessionState state, int index, boolean flag) {
        super(state, new IndexedFlagPayload(index, flag));
    }

    public static final class IndexedFlagPayload implements StartPayload {

        public final boolean flag;
        public final int index;

        IndexedFlagPayload(int index, boolean flag) {
            this.flag = flag;
            this.index = index;
        }
    }
}
