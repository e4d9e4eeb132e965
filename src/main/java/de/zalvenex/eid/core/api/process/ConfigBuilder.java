/*
 * Builds immutable Config instances. Each setter stores a value and marks it in a bit set, and
 * build hands the whole builder to the private ImmutableConfig subclass. That constructor pushes
 * only the marked values, plus a non-null verifier, into an InitShim. It then reads every
 * attribute back through the shim, which falls back to Config's default getters for unmarked ones,
 * copies the results into final fields and drops the shim. An attribute whose default resolution
 * re-enters itself fails with IllegalStateException instead of recursing.
 */
package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.card.api.CardConnectionVerifier;
import de.zalvenex.eid.core.support.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ConfigBuilder {
    /**
     * Holds one bit per primitive attribute, set by that attribute's setter, so an explicit 0 or
     * false can be told apart from "not set". The verifier needs no bit because a null field
     * already means unset.
     */
    private long optBits;
    private long callbackTimeoutMs;
    private int connectionRetries;
    private long connectionRetryIntervalMs;
    private int connectionTimeoutMS;
    private Optional<CardConnectionVerifier> cardConnectionVerifier;
    private boolean isStrictCANMode;

    /**
     * Copies all six attributes from an existing Config and marks each one as set, so later setter
     * calls can override single values. A null instance throws NullPointerException.
     */
    public final ConfigBuilder from(Config instance) {
        Objects.requireNonNull(instance, "instance");
        this.callbackTimeoutMs(instance.getCallbackTimeoutMs());
        this.connectionRetries(instance.getConnectionRetries());
        this.connectionRetryIntervalMs(instance.getConnectionRetryIntervalMs());
        this.connectionTimeoutMS(instance.getConnectionTimeoutMS());
        this.cardConnectionVerifier(instance.getCardConnectionVerifier());
        this.isStrictCANMode(instance.isStrictCANMode());
        return this;
    }

    public final ConfigBuilder cardConnectionVerifier(Optional<CardConnectionVerifier> cardConnectionVerifier) {
        // Null is rejected; pass Optional.empty() to request no verifier.
        this.cardConnectionVerifier = Objects.requireNonNull(cardConnectionVerifier, "cardConnectionVerifier");
        return this;
    }

    public Config build() {
        // Reads the builder's current values at call time. Later setter calls don't alter configs
        // already built, and the builder can be reused for further builds.
        return new ImmutableConfig(this);
    }

    /**
     * Distinct powers of two, so each primitive attribute occupies its own bit in optBits.
     */
    private static final long OPT_BIT_CALLBACK_TIMEOUT_MS = 0x1L;
    private static final long OPT_BIT_CONNECTION_RETRIES = 0x2L;
    private static final long OPT_BIT_CONNECTION_RETRY_INTERVAL_MS = 0x4L;
    private static final long OPT_BIT_CONNECTION_TIMEOUT_M_S = 0x8L;
    private static final long OPT_BIT_IS_STRICT_C_A_N_MODE = 0x10L;

    private boolean callbackTimeoutMsIsSet() {
        // True only after the matching setter or from() has run; the same test is used for the
        // other four attributes.
        return (optBits & OPT_BIT_CALLBACK_TIMEOUT_MS) != 0;
    }

    private boolean connectionRetriesIsSet() {
        return (optBits & OPT_BIT_CONNECTION_RETRIES) != 0;
    }

    private boolean connectionRetryIntervalMsIsSet() {
        return (optBits & OPT_BIT_CONNECTION_RETRY_INTERVAL_MS) != 0;
    }

    private boolean connectionTimeoutMSIsSet() {
        return (optBits & OPT_BIT_CONNECTION_TIMEOUT_M_S) != 0;
    }

    private boolean isStrictCANModeIsSet() {
        return (optBits & OPT_BIT_IS_STRICT_C_A_N_MODE) != 0;
    }

    public final ConfigBuilder callbackTimeoutMs(long callbackTimeoutMs) {
        this.callbackTimeoutMs = callbackTimeoutMs;
        // Marking the bit makes ImmutableConfig use this value instead of Config's default, even
        // when the value is 0.
        optBits |= OPT_BIT_CALLBACK_TIMEOUT_MS;
        return this;
    }

    public final ConfigBuilder connectionRetries(int connectionRetries) {
        this.connectionRetries = connectionRetries;
        optBits |= OPT_BIT_CONNECTION_RETRIES;
        return this;
    }

    public final ConfigBuilder connectionRetryIntervalMs(long connectionRetryIntervalMs) {
        this.connectionRetryIntervalMs = connectionRetryIntervalMs;
        optBits |= OPT_BIT_CONNECTION_RETRY_INTERVAL_MS;
        return this;
    }

    public final ConfigBuilder connectionTimeoutMS(int connectionTimeoutMS) {
        this.connectionTimeoutMS = connectionTimeoutMS;
        optBits |= OPT_BIT_CONNECTION_TIMEOUT_M_S;
        return this;
    }

    public final ConfigBuilder isStrictCANMode(boolean isStrictCANMode) {
        this.isStrictCANMode = isStrictCANMode;
        optBits |= OPT_BIT_IS_STRICT_C_A_N_MODE;
        return this;
    }

    /**
     * Its constructor fixes the final attribute values. While initShim is non-null, each
     * overridden getter answers from the shim; after construction it answers from the final
     * fields.
     */
    private static final class ImmutableConfig extends Config {
        /**
         * Per-attribute stages in InitShim: 0 means not yet resolved, -1 means resolution is in
         * progress (meeting it again means a cycle), and 1 means resolved.
         */
        private static final byte STAGE_INITIALIZED = 1;
        private static final byte STAGE_INITIALIZING = -1;
        private static final byte STAGE_UNINITIALIZED = 0;

        /**
         * Non-null only while the constructor runs; each getter checks it to choose between the
         * shim and the final fields.
         */
        private transient volatile InitShim initShim = new InitShim();
        private final long callbackTimeoutMs;
        private final int connectionRetries;
        private final long connectionRetryIntervalMs;
        private final int connectionTimeoutMS;
        private final Optional<CardConnectionVerifier> cardConnectionVerifier;
        private final boolean isStrictCANMode;

        private ImmutableConfig(ConfigBuilder builder) {
            // Only attributes marked in the builder are pushed into the shim. The rest stay
            // uninitialized there and are resolved from Config's defaults when read below.
            if (builder.callbackTimeoutMsIsSet()) {
                initShim.callbackTimeoutMs(builder.callbackTimeoutMs);
            }
            if (builder.connectionRetriesIsSet()) {
                initShim.connectionRetries(builder.connectionRetries);
            }
            if (builder.connectionRetryIntervalMsIsSet()) {
                initShim.connectionRetryIntervalMs(builder.connectionRetryIntervalMs);
            }
            if (builder.connectionTimeoutMSIsSet()) {
                initShim.connectionTimeoutMS(builder.connectionTimeoutMS);
            }
            // The verifier has no set bit; a builder that never received one leaves it null, so
            // the default from Config (an empty Optional) is used.
            if (builder.cardConnectionVerifier != null) {
                initShim.cardConnectionVerifier(builder.cardConnectionVerifier);
            }
            if (builder.isStrictCANModeIsSet()) {
                initShim.isStrictCANMode(builder.isStrictCANMode);
            }
            // Reading every attribute through the shim resolves the unset ones from defaults, in
            // this fixed order, before the values are copied into final fields.
            this.callbackTimeoutMs = initShim.getCallbackTimeoutMs();
            this.connectionRetries = initShim.getConnectionRetries();
            this.connectionRetryIntervalMs = initShim.getConnectionRetryIntervalMs();
            this.connectionTimeoutMS = initShim.getConnectionTimeoutMS();
            this.cardConnectionVerifier = initShim.getCardConnectionVerifier();
            this.isStrictCANMode = initShim.isStrictCANMode();
            // From here on, every getter returns the final fields.
            this.initShim = null;
        }

        @Override
        public long getCallbackTimeoutMs() {
            // Reads the volatile field once, so the null check and the use below see the same
            // reference.
            InitShim shim = this.initShim;
            return shim != null ? shim.getCallbackTimeoutMs() : this.callbackTimeoutMs;
        }

        @Override
        public int getConnectionRetries() {
            InitShim shim = this.initShim;
            return shim != null ? shim.getConnectionRetries() : this.connectionRetries;
        }

        @Override
        public long getConnectionRetryIntervalMs() {
            InitShim shim = this.initShim;
            return shim != null ? shim.getConnectionRetryIntervalMs() : this.connectionRetryIntervalMs;
        }

        @Override
        public int getConnectionTimeoutMS() {
            InitShim shim = this.initShim;
            return shim != null ? shim.getConnectionTimeoutMS() : this.connectionTimeoutMS;
        }

        @Override
        public Optional<CardConnectionVerifier> getCardConnectionVerifier() {
            InitShim shim = this.initShim;
            return shim != null ? shim.getCardConnectionVerifier() : this.cardConnectionVerifier;
        }

        @Override
        public boolean isStrictCANMode() {
            InitShim shim = this.initShim;
            return shim != null ? shim.isStrictCANMode() : this.isStrictCANMode;
        }

        @Override
        public boolean equals(Object another) {
            if (this == another) {
                return true;
            }
            // Equality compares attribute values, not identity. Only ImmutableConfig instances can
            // be equal, so another Config subclass with the same values is not.
            return another instanceof ImmutableConfig && equalTo((ImmutableConfig) another);
        }

        private boolean equalTo(ImmutableConfig another) {
            // cardConnectionVerifier is never null here: the builder setter and the shim's default
            // path both reject null.
            return callbackTimeoutMs == another.callbackTimeoutMs
                    && connectionRetries == another.connectionRetries
                    && connectionRetryIntervalMs == another.connectionRetryIntervalMs
                    && connectionTimeoutMS == another.connectionTimeoutMS
                    && cardConnectionVerifier.equals(another.cardConnectionVerifier)
                    && isStrictCANMode == another.isStrictCANMode;
        }

        @Override
        public int hashCode() {
            // Uses the djb2 scheme: start at 5381 and, for each attribute, compute h = h * 33 +
            // value, written as h += (h << 5) + v, with int overflow wrapping. Example for the
            // first step with callbackTimeoutMs 600000: 5381 + 172192 + 600000 = 777573.
            int h = 5381;
            h += (h << 5) + Long.hashCode(callbackTimeoutMs);
            h += (h << 5) + connectionRetries;
            h += (h << 5) + Long.hashCode(connectionRetryIntervalMs);
            h += (h << 5) + connectionTimeoutMS;
            h += (h << 5) + cardConnectionVerifier.hashCode();
            h += (h << 5) + Boolean.hashCode(isStrictCANMode);
            return h;
        }

        @Override
        public String toString() {
            // Lists every attribute using the final fields, which are always filled by the time a
            // caller can reach this method.
            return "Config{callbackTimeoutMs=" + callbackTimeoutMs
                    + ", connectionRetries=" + connectionRetries
                    + ", connectionRetryIntervalMs=" + connectionRetryIntervalMs
                    + ", connectionTimeoutMS=" + connectionTimeoutMS
                    + ", cardConnectionVerifier=" + cardConnectionVerifier
                    + ", isStrictCANMode=" + isStrictCANMode
                    + "}";
        }

        /**
         * Resolves attribute values during construction, falling back to the defaults
         * of {@link Config} for unset attributes and detecting initializer cycles.
         */
        private final class InitShim {
            /**
             * Each value is valid only once its matching stage is STAGE_INITIALIZED.
             */
            private long callbackTimeoutMs;
            private Optional<CardConnectionVerifier> cardConnectionVerifier;
            private int connectionRetries;
            private long connectionRetryIntervalMs;
            private int connectionTimeoutMS;
            private boolean isStrictCANMode;
            /**
             * All stages start uninitialized. A setter jumps straight to initialized, while a
             * getter passes through initializing as it computes a default.
             */
            private byte callbackTimeoutMsBuildStage = STAGE_UNINITIALIZED;
            private byte connectionRetriesBuildStage = STAGE_UNINITIALIZED;
            private byte connectionRetryIntervalMsBuildStage = STAGE_UNINITIALIZED;
            private byte connectionTimeoutMSBuildStage = STAGE_UNINITIALIZED;
            private byte cardConnectionVerifierBuildStage = STAGE_UNINITIALIZED;
            private byte isStrictCANModeBuildStage = STAGE_UNINITIALIZED;

            long getCallbackTimeoutMs() {
                // Meeting INITIALIZING means this getter was re-entered while computing its own
                // default, which is a cycle through the default getters.
                if (callbackTimeoutMsBuildStage == STAGE_INITIALIZING) {
                    throw new IllegalStateException(formatInitCycleMessage());
                }
                if (callbackTimeoutMsBuildStage == STAGE_UNINITIALIZED) {
                    // The stage is marked before the default is called, so a re-entrant call hits
                    // the check above instead of recursing endlessly.
                    callbackTimeoutMsBuildStage = STAGE_INITIALIZING;
                    // ImmutableConfig.super calls Config's own method, bypassing ImmutableConfig's
                    // override, which would route back into this shim.
                    this.callbackTimeoutMs = ImmutableConfig.super.getCallbackTimeoutMs();
                    callbackTimeoutMsBuildStage = STAGE_INITIALIZED;
                }
                return this.callbackTimeoutMs;
            }

            /**
             * Marking the attribute as initialized makes the getter return this value and never
             * ask for the default.
             */
            void callbackTimeoutMs(long callbackTimeoutMs) {
                this.callbackTimeoutMs = callbackTimeoutMs;
                callbackTimeoutMsBuildStage = STAGE_INITIALIZED;
            }

            int getConnectionRetries() {
                // Uses the same three-stage scheme as getCallbackTimeoutMs, falling back to
                // Config's default of 3.
                if (connectionRetriesBuildStage == STAGE_INITIALIZING) {
                    throw new IllegalStateException(formatInitCycleMessage());
                }
                if (connectionRetriesBuildStage == STAGE_UNINITIALIZED) {
                    connectionRetriesBuildStage = STAGE_INITIALIZING;
                    this.connectionRetries = ImmutableConfig.super.getConnectionRetries();
                    connectionRetriesBuildStage = STAGE_INITIALIZED;
                }
                return this.connectionRetries;
            }

            void connectionRetries(int connectionRetries) {
                this.connectionRetries = connectionRetries;
                connectionRetriesBuildStage = STAGE_INITIALIZED;
            }

            long getConnectionRetryIntervalMs() {
                // Uses the same scheme, falling back to Config's 1000 ms.
                if (connectionRetryIntervalMsBuildStage == STAGE_INITIALIZING) {
                    throw new IllegalStateException(formatInitCycleMessage());
                }
                if (connectionRetryIntervalMsBuildStage == STAGE_UNINITIALIZED) {
                    connectionRetryIntervalMsBuildStage = STAGE_INITIALIZING;
                    this.connectionRetryIntervalMs = ImmutableConfig.super.getConnectionRetryIntervalMs();
                    connectionRetryIntervalMsBuildStage = STAGE_INITIALIZED;
                }
                return this.connectionRetryIntervalMs;
            }

            void connectionRetryIntervalMs(long connectionRetryIntervalMs) {
                this.connectionRetryIntervalMs = connectionRetryIntervalMs;
                connectionRetryIntervalMsBuildStage = STAGE_INITIALIZED;
            }

            int getConnectionTimeoutMS() {
                // Uses the same scheme, falling back to Config's 60000 ms.
                if (connectionTimeoutMSBuildStage == STAGE_INITIALIZING) {
                    throw new IllegalStateException(formatInitCycleMessage());
                }
                if (connectionTimeoutMSBuildStage == STAGE_UNINITIALIZED) {
                    connectionTimeoutMSBuildStage = STAGE_INITIALIZING;
                    this.connectionTimeoutMS = ImmutableConfig.super.getConnectionTimeoutMS();
                    connectionTimeoutMSBuildStage = STAGE_INITIALIZED;
                }
                return this.connectionTimeoutMS;
            }

            void connectionTimeoutMS(int connectionTimeoutMS) {
                this.connectionTimeoutMS = connectionTimeoutMS;
                connectionTimeoutMSBuildStage = STAGE_INITIALIZED;
            }

            Optional<CardConnectionVerifier> getCardConnectionVerifier() {
                // Uses the same scheme; requireNonNull also guards the default, so the field stays
                // non-null for equals and hashCode.
                if (cardConnectionVerifierBuildStage == STAGE_INITIALIZING) {
                    throw new IllegalStateException(formatInitCycleMessage());
                }
                if (cardConnectionVerifierBuildStage == STAGE_UNINITIALIZED) {
                    cardConnectionVerifierBuildStage = STAGE_INITIALIZING;
                    this.cardConnectionVerifier = Objects.requireNonNull(
                            ImmutableConfig.super.getCardConnectionVerifier(), "cardConnectionVerifier");
                    cardConnectionVerifierBuildStage = STAGE_INITIALIZED;
                }
                return this.cardConnectionVerifier;
            }

            void cardConnectionVerifier(Optional<CardConnectionVerifier> cardConnectionVerifier) {
                // No null check is needed here, because the constructor passes only a non-null
                // builder value that the builder's setter has already checked.
                this.cardConnectionVerifier = cardConnectionVerifier;
                cardConnectionVerifierBuildStage = STAGE_INITIALIZED;
            }

            boolean isStrictCANMode() {
                // Uses the same scheme, falling back to Config's default of true.
                if (isStrictCANModeBuildStage == STAGE_INITIALIZING) {
                    throw new IllegalStateException(formatInitCycleMessage());
                }
                if (isStrictCANModeBuildStage == STAGE_UNINITIALIZED) {
                    isStrictCANModeBuildStage = STAGE_INITIALIZING;
                    this.isStrictCANMode = ImmutableConfig.super.isStrictCANMode();
                    isStrictCANModeBuildStage = STAGE_INITIALIZED;
                }
                return this.isStrictCANMode;
            }

            void isStrictCANMode(boolean isStrictCANMode) {
                this.isStrictCANMode = isStrictCANMode;
                isStrictCANModeBuildStage = STAGE_INITIALIZED;
            }

            /**
             * Names every attribute currently in progress, that is, the chain whose defaults were
             * being resolved when the cycle was found. The names appear in declaration order, not
             * in call order. Example: if connectionRetries' default read callbackTimeoutMs and
             * that default read connectionRetries again, the message lists [callbackTimeoutMs,
             * connectionRetries].
             */
            private String formatInitCycleMessage() {
                List<String> attributes = new ArrayList<>();
                if (callbackTimeoutMsBuildStage == STAGE_INITIALIZING) {
                    attributes.add("callbackTimeoutMs");
                }
                if (connectionRetriesBuildStage == STAGE_INITIALIZING) {
                    attributes.add("connectionRetries");
                }
                if (connectionRetryIntervalMsBuildStage == STAGE_INITIALIZING) {
                    attributes.add("connectionRetryIntervalMs");
                }
                if (connectionTimeoutMSBuildStage == STAGE_INITIALIZING) {
                    attributes.add("connectionTimeoutMS");
                }
                if (cardConnectionVerifierBuildStage == STAGE_INITIALIZING) {
                    attributes.add("cardConnectionVerifier");
                }
                if (isStrictCANModeBuildStage == STAGE_INITIALIZING) {
                    attributes.add("isStrictCANMode");
                }
                return "Cannot build Config, attribute initializers form cycle " + attributes;
            }
        }
    }
}
