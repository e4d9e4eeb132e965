package de.zalvenex.eid.core.api;

/**
 * Entry point of the core: factories for passwords and for processes.
 */
public final class FactoryProvider {

    private FactoryProvider() {
    }

    public static PasswordFactory createPasswordFactory() {
        return new PasswordFactory();
    }

    public static ProcessFactory createProcessFactory() {
        return new ProcessFactory();
    }
}
