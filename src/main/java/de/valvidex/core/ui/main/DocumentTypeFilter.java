package de.valvidex.core.ui.main;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A helper to filter documents according to conditions.
 *
 */
public final class DocumentTypeFilter {

    // Document types to work with.
    private List<DocumentType> documentTypes;

    /**
     * Constructor.
     */
    public DocumentTypeFilter(List<DocumentType> docs) {
        super();
        new ArrayList<>();
        // The caller's list itself is kept, so later changes to it affect filtering.
        this.documentTypes = docs;
    }

    /**
     * Adds every known document type that equals one of the two given types to the given list.
     *
     * @return the given list
     */
    final List<DocumentType> filterDocumentTypes(List<DocumentType> docs, DocumentType flag1, DocumentType flag2) {
        for (final DocumentType doc : this.documentTypes) {
            if (doc.equals(flag1) || doc.equals(flag2)) {
                docs.add(doc);
            }
        }
        return docs;
    }

    // ---------------------------------------------------------------------------------------------
    // Helper methods
    // ---------------------------------------------------------------------------------------------

    /**
     * Adds a document list to its parent hierarchy when list is not empty.
     */
    static void putIfNotEmpty(LinkedHashMap<String, List<DocumentType>> map, List<DocumentType> list, String headerString) {
        // An empty list adds no key, so no empty group header appears. The map keeps insertion
        // order, so call order decides group order.
        if (!CollectionUtils.isEmpty(list)) {
            map.put(headerString, list);
        }
    }
}
