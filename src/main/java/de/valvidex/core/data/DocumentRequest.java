/*
 * Holds requested document names beside a private list of document types, both starting empty.
 */
package de.valvidex.core.data;

import de.valvidex.ai.websocket.DocumentType;

import java.util.ArrayList;
import java.util.List;

public final class DocumentRequest {

    public ArrayList<String> documentNames = new ArrayList<String>();

    private List<DocumentType> documentTypes = new ArrayList<DocumentType>();
}
