package de.valvidex.sdk.util;

/**
 * Level of an event passed to IDnowExternalLog; get() gives the name the log carries.
 */
public enum LogEventTypeEnum {
    ERROR("error"),
    INFO("info");

    private final String type;

    LogEventTypeEnum(String type) {
        this.type = type;
    }

    public String get() {
        return type;
    }
}
