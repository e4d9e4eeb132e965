package de.zalvenex.eid.core.api.chat;

import java.util.List;

/**
 * Access rights an eService asks for: the required ones and the optional ones the user may drop.
 */
public interface CHAT {

    boolean isRequired(AccessRights rights);

    boolean isOptional(AccessRights rights);

    boolean selectOptional(AccessRights right);

    boolean deselectOptional(AccessRights right);

    boolean isOptionalSelected(AccessRights right);

    List<AccessRights> getOptionalRights();

    List<AccessRights> getRequiredRights();
}
