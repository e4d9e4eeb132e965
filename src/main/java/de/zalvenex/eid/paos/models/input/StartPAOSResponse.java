package de.zalvenex.eid.paos.models.input;

import de.zalvenex.eid.paos.models.Result;

/**
 * The eID server's last message: the outcome of the whole PAOS exchange.
 */
public class StartPAOSResponse extends PAOSHeader {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
