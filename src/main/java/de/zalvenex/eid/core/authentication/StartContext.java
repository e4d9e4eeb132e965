/*
 * Gives read access to a TC token URL and a process configuration.
 */
package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.core.api.process.Config;

import java.net.URL;

public interface StartContext {
    URL getTCTokenURL();
    Config getConfig();

}
