package de.zalvenex.eid.paos.models.output;

import de.zalvenex.eid.paos.models.Result;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Protocol output sent back to the eID server: the result and the output values by name (hex
 * strings, or String arrays for repeated elements), in the order they were put.
 */
public abstract class ResultResponse {

    private final Result result;
    protected final Map<String, Object> valueMap = new LinkedHashMap<>();

    protected ResultResponse(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public Map<String, Object> getValueMap() {
        return Collections.unmodifiableMap(valueMap);
    }
}
