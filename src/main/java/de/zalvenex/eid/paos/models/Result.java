/*
 * Holds a ResultMajor URI and an optional ResultMinor, with factories for the ok and error cases.
 */
package de.zalvenex.eid.paos.models;

import de.zalvenex.eid.core.support.Optional;

/**
 * dss:Result of an eCard-API message: ResultMajor and an optional ResultMinor.
 */
public final class Result {

    public static final String MAJOR_OK = "http://www.bsi.bund.de/ecard/api/1.1/resultmajor#ok";
    public static final String MAJOR_ERROR = "http://www.bsi.bund.de/ecard/api/1.1/resultmajor#error";

    private final String resultMajor;
    private final Optional<String> resultMinor;

    public Result(String resultMajor, Optional<String> resultMinor) {
        this.resultMajor = resultMajor;
        this.resultMinor = resultMinor;
    }

    public static Result ok() {
        return new Result(MAJOR_OK, Optional.empty());
    }

    /**
     * An error built here always carries a minor code.
     */
    public static Result error(String resultMinor) {
        return new Result(MAJOR_ERROR, Optional.of(resultMinor));
    }

    /**
     * Only the major URI decides: a result with MAJOR_OK and a minor value still counts as ok, and
     * any other major string, MAJOR_ERROR or not, counts as not ok.
     */
    public boolean isOk() {
        return MAJOR_OK.equals(resultMajor);
    }

    public String getResultMajor() {
        return resultMajor;
    }

    public Optional<String> getResultMinor() {
        return resultMinor;
    }
}
