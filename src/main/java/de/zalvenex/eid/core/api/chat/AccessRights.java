package de.zalvenex.eid.core.api.chat;

/**
 * Access rights of an authentication terminal (TR-03110-4) with their place in the five byte CHAT:
 * byte 1 is the most significant byte, position 1 its lowest bit.
 */
public enum AccessRights {
    AGE_VERIFICATION(5, 1),
    PLACE_VERIFICATION(5, 2),
    RESTRICTED_ID(5, 3),
    PRIVILEGED_TERMINAL(5, 4),
    CAN_ALLOWED(5, 5),
    PIN_MANAGEMENT(5, 6),
    INSTALL_CERT(5, 7),
    INSTALL_QUALIFIED_CERT(5, 8),
    DOCUMENT_TYPE(4, 1),
    ISSUING_STATE(4, 2),
    DATE_OF_EXPIRY(4, 3),
    GIVEN_NAMES(4, 4),
    FAMILY_NAMES(4, 5),
    ARTISTIC_NAME(4, 6),
    ACADEMIC_TITLE(4, 7),
    DATE_OF_BIRTH(4, 8),
    PLACE_OF_BIRTH(3, 1),
    NATIONALITY(3, 2),
    BIRTH_NAME(3, 5),
    PLACE_OF_RESIDENCE(2, 1),
    COMMUNITY_ID(2, 2),
    RESIDENCE_PERMIT_I(2, 3),
    RESIDENCE_PERMIT_II(2, 4);

    private final int byteNum;
    private final int position;

    AccessRights(int byteNum, int position) {
        this.byteNum = byteNum;
        this.position = position;
    }

    public int getByteNum() {
        return byteNum;
    }

    public int getPosition() {
        return position;
    }
}
