/*
 * Immutable value pairing an outcome kind with a status code string; toString prints both, so an
 * invalid ident start gives IDnowResult{ResultType=ERROR, StatusCode=E100}.
 */
package de.valvidex.core;

public class IDnowResult {

    public enum ResultType {
        FINISHED,
        ERROR,
        CANCELLED
    }

    private final ResultType resultType;
    private final String statusCode;

    public IDnowResult(ResultType resultType, String statusCode) {
        this.resultType = resultType;
        this.statusCode = statusCode;
    }

    public ResultType getResultType() { return resultType; }
    public String getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return String.format("IDnowResult{ResultType=%s, StatusCode=%s}", resultType, statusCode);
    }

}
