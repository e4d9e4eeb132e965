/*
 * Server answer to ESIGNING_GET_APPROVAL_PHRASES, read by Jackson into a tree of immutable
 * holders. The Data block holds a list of phrases and a list of documents; each phrase holds its
 * translated text and a map from placeholder name to link, and each link and document carries
 * base64 content. A client shows a phrase by replacing every placeholder in its text with the link
 * of that name from the phrase's own map. Each level uses its own creator and skips unknown keys,
 * and any list, map or string missing from the frame stays null.
 */
package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.List;
import java.util.Map;

/**
 * Answer to ESIGNING_GET_APPROVAL_PHRASES: the phrases the user approves, whose placeholders
 * "$(name)" stand for the links of the same name, and the documents to sign (base64).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningGetApprovalPhrasesResponse extends WebSocketResponse<EsigningGetApprovalPhrasesResponse.Data> {
    /**
     * Unlike the payload-free answers, this one forwards the parsed data block to the base class
     * together with the "next_state" value.
     */
    @JsonCreator
    public EsigningGetApprovalPhrasesResponse(@JsonProperty("id") int id,
                                              @JsonProperty("token") String token,
                                              @JsonProperty("next_state") SessionState nextState,
                                              @JsonProperty("data") Data data) {
        super(id, Command.ESIGNING_GET_APPROVAL_PHRASES, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Payload under "data"; both lists are stored as received, so their order is the order the
     * server sent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * One entry per phrase the user approves; null when the frame has no "approvalPhrases"
         * key, so readers must check before iterating.
         */
        @JsonProperty("approvalPhrases")
        private final List<ApprovalPhrase> approvalPhrases;
        /**
         * The documents to sign; each entry only wraps one base64 string, which has to be decoded
         * before use.
         */
        @JsonProperty("documents")
        private final List<Document> documents;

        @JsonCreator
        public Data(@JsonProperty("approvalPhrases") List<ApprovalPhrase> approvalPhrases,
                    @JsonProperty("documents") List<Document> documents) {
            this.approvalPhrases = approvalPhrases;
            this.documents = documents;
        }

        public List<ApprovalPhrase> getApprovalPhrases() {
            return approvalPhrases;
        }

        public List<Document> getDocuments() {
            return documents;
        }

        /**
         * One phrase to approve; its text may contain placeholders that refer to entries of its
         * own links map.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ApprovalPhrase {
            @JsonProperty("translatedText")
            private final String translatedText;
            @JsonProperty("links")
            private final Map<String, ApprovalLink> links;

            @JsonCreator
            public ApprovalPhrase(@JsonProperty("translatedText") String translatedText,
                                  @JsonProperty("links") Map<String, ApprovalLink> links) {
                this.translatedText = translatedText;
                this.links = links;
            }

            public String getTranslatedText() {
                return translatedText;
            }

            public Map<String, ApprovalLink> getLinks() {
                return links;
            }
        }

        /**
         * Target of one placeholder: the link, the text to display for it, and optional base64
         * content such as an attached file.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ApprovalLink {
            /**
             * Stays null when the frame lacks "link"; the same holds for the other two fields,
             * since the creator checks nothing.
             */
            @JsonProperty("link")
            private final String link;
            @JsonProperty("translatedText")
            private final String translatedText;
            /**
             * Base64 text, not raw bytes; it must be decoded by the reader and may be null when
             * the link carries no content.
             */
            @JsonProperty("binaryBase64Content")
            private final String binaryBase64Content;

            @JsonCreator
            public ApprovalLink(@JsonProperty("link") String link,
                                @JsonProperty("translatedText") String translatedText,
                                @JsonProperty("binaryBase64Content") String binaryBase64Content) {
                this.link = link;
                this.translatedText = translatedText;
                this.binaryBase64Content = binaryBase64Content;
            }

            public String getLink() {
                return link;
            }

            public String getTranslatedText() {
                return translatedText;
            }

            public String getBinaryBase64Content() {
                return binaryBase64Content;
            }
        }

        /**
         * One document to sign, held only as a base64 string.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Document {
            @JsonProperty("binaryBase64Content")
            private final String binaryBase64Content;

            @JsonCreator
            public Document(@JsonProperty("binaryBase64Content") String binaryBase64Content) {
                this.binaryBase64Content = binaryBase64Content;
            }

            public String getBinaryBase64Content() {
                return binaryBase64Content;
            }
        }
    }
}
