/*
 * Serializable request for the user to give feedback or a confirmation. It carries a title, a
 * message, option and choice lists, a level, a reference string and a timeout, all in public
 * fields that can be changed after construction.
 */
package de.valvidex.core.dto;

import java.io.Serializable;
import java.util.List;

public final class UserFeedbackRequest implements Serializable {

    /**
     * Tells whether the request gathers feedback or asks for a confirmation.
     */
    public enum FeedbackType {
        USER_FEEDBACK,
        USER_CONFIRMATION
    }

    public FeedbackType type;
    public String title;
    public String message;
    public List<String> options;
    public List<String> choices;
    public int level;
    public String reference;
    public int timeout;

    /**
     * Keeps the references given, so the stored lists are the caller's own list objects.
     */
    public UserFeedbackRequest(final FeedbackType type,
                               final String title,
                               final String message,
                               final List<String> options,
                               final List<String> choices,
                               final int level,
                               final String reference,
                               final int timeout) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.level = level;
        this.options = options;
        this.choices = choices;
        this.reference = reference;
        this.timeout = timeout;
    }
}
