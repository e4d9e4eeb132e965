/*
 * Gson type token that captures List<String>, keeping the given config in a field.
 */
package de.valvidex.core.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListTypeToken extends TypeToken<List<String>> {
    final CustomerConfig config;

    public StringListTypeToken(CustomerConfig config){
        this.config = config;
    }
}
