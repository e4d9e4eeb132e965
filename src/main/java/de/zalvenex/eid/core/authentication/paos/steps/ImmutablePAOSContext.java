/*
 * Holds the thirteen values the PAOS steps read, fixed once built. Callers get a fresh Builder
 * from builder() and pass each value to its setter. Each setter null-checks its value and clears
 * one bit in initBits. build() creates the instance only when all twelve bits are clear; otherwise
 * it throws IllegalStateException naming the missing attributes. Two instances are equal only when
 * all thirteen fields are equal. The hash code mixes the same fields in declaration order, and
 * toString prints four of them.
 */
package de.zalvenex.eid.core.authentication.paos.steps;

import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.CoreProcessImpl;
import de.zalvenex.eid.core.api.process.Config;
import de.zalvenex.eid.core.authentication.AdditionalEACInfo;
import de.zalvenex.eid.core.callback.AuthenticationCallbackHelper;
import de.zalvenex.eid.core.support.Consumer;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.tls.EserviceConnection;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.spongycastle.tls.crypto.TlsCertificate;

/**
 * Immutable PAOSContext. The builder rejects null, so no value is ever null; the certificate list
 * is copied and read-only.
 */
@SuppressWarnings({"all"})
public final class ImmutablePAOSContext implements PAOSContext {
  private final Config config;
  private final AuthenticationCallbackHelper callbackHelper;
  private final CardProvider cardProvider;
  // Kept as an Optional rather than a nullable String, so equals and hashCode call its own equals
  // and hashCode directly.
  private final Optional<String> pSK;
  private final URL serverAddress;
  private final UserSecretType userSecretType;
  private final String sessionIdentifier;
  private final Consumer<AdditionalEACInfo> additionalEACInfoConsumer;
  private final PaceExecutorSupplier basePaceExecutorFactory;
  private final Optional<EserviceConnection> eserviceConnection;
  private final CoreProcessImpl.ProcessContext processContext;
  private final URL tCTokenURL;
  private final List<TlsCertificate> eserviceCertificates;

  // Only build() calls this, and only when initBits is 0, so every field copied here was set
  // through a setter that rejected null.
  private ImmutablePAOSContext(ImmutablePAOSContext.Builder builder) {
    this.config = builder.config;
    this.callbackHelper = builder.callbackHelper;
    this.cardProvider = builder.cardProvider;
    this.pSK = builder.pSK;
    this.serverAddress = builder.serverAddress;
    this.userSecretType = builder.userSecretType;
    this.sessionIdentifier = builder.sessionIdentifier;
    this.additionalEACInfoConsumer = builder.additionalEACInfoConsumer;
    this.basePaceExecutorFactory = builder.basePaceExecutorFactory;
    this.eserviceConnection = builder.eserviceConnection;
    this.processContext = builder.processContext;
    this.tCTokenURL = builder.tCTokenURL;
    // The new ArrayList decouples this instance from the builder: certificates added to the
    // builder after build() do not show up here. The unmodifiable wrapper makes add or remove on
    // the returned list throw UnsupportedOperationException.
    this.eserviceCertificates = Collections.unmodifiableList(new ArrayList<>(builder.eserviceCertificates));
  }

  @Override
  public Config getConfig() {
    return config;
  }

  @Override
  public AuthenticationCallbackHelper getCallbackHelper() {
    return callbackHelper;
  }

  @Override
  public CardProvider getCardProvider() {
    return cardProvider;
  }

  @Override
  public Optional<String> getPSK() {
    return pSK;
  }

  @Override
  public URL getServerAddress() {
    return serverAddress;
  }

  @Override
  public UserSecretType getUserSecretType() {
    return userSecretType;
  }

  @Override
  public String getSessionIdentifier() {
    return sessionIdentifier;
  }

  @Override
  public Consumer<AdditionalEACInfo> getAdditionalEACInfoConsumer() {
    return additionalEACInfoConsumer;
  }

  @Override
  public PaceExecutorSupplier getBasePaceExecutorFactory() {
    return basePaceExecutorFactory;
  }

  @Override
  public Optional<EserviceConnection> getEserviceConnection() {
    return eserviceConnection;
  }

  @Override
  public CoreProcessImpl.ProcessContext getProcessContext() {
    return processContext;
  }

  @Override
  public URL getTCTokenURL() {
    return tCTokenURL;
  }

  @Override
  public List<TlsCertificate> getEserviceCertificates() {
    return eserviceCertificates;
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // instanceof is false for null, so equals(null) returns false without reaching equalTo.
    return another instanceof ImmutablePAOSContext
        && equalTo((ImmutablePAOSContext) another);
  }

  private boolean equalTo(ImmutablePAOSContext another) {
    // Calls equals on each field without a null check, which relies on the builder having refused
    // null. CallbackHelper and AuthenticationCallbackHelper do not override equals, so the
    // callbackHelper comparison is by identity. Two contexts built around different helper
    // instances are never equal, even if everything else matches.
    return config.equals(another.config)
        && callbackHelper.equals(another.callbackHelper)
        && cardProvider.equals(another.cardProvider)
        && pSK.equals(another.pSK)
        && serverAddress.equals(another.serverAddress)
        && userSecretType.equals(another.userSecretType)
        && sessionIdentifier.equals(another.sessionIdentifier)
        && additionalEACInfoConsumer.equals(another.additionalEACInfoConsumer)
        && basePaceExecutorFactory.equals(another.basePaceExecutorFactory)
        && eserviceConnection.equals(another.eserviceConnection)
        && processContext.equals(another.processContext)
        && tCTokenURL.equals(another.tCTokenURL)
        && eserviceCertificates.equals(another.eserviceCertificates);
  }

  /**
   * h = h * 33 + field hash for each field in declaration order, starting at 5381.
   */
  @Override
  public int hashCode() {
    // Since h << 5 is h * 32, each step computes h * 33 plus the field hash. After the first step,
    // h is 5381 * 33 + config.hashCode(), which is 177573 + config.hashCode(). Overflow wraps
    // silently in int arithmetic, which is harmless for a hash.
    int h = 5381;
    h += (h << 5) + config.hashCode();
    h += (h << 5) + callbackHelper.hashCode();
    h += (h << 5) + cardProvider.hashCode();
    h += (h << 5) + pSK.hashCode();
    h += (h << 5) + serverAddress.hashCode();
    h += (h << 5) + userSecretType.hashCode();
    h += (h << 5) + sessionIdentifier.hashCode();
    h += (h << 5) + additionalEACInfoConsumer.hashCode();
    h += (h << 5) + basePaceExecutorFactory.hashCode();
    h += (h << 5) + eserviceConnection.hashCode();
    h += (h << 5) + processContext.hashCode();
    h += (h << 5) + tCTokenURL.hashCode();
    // List.hashCode depends on element order, so the same certificates added in a different order
    // give a different hash, and equals returns false for them.
    h += (h << 5) + eserviceCertificates.hashCode();
    return h;
  }

  /**
   * Leaves out the PSK, which is a session secret.
   */
  @Override
  public String toString() {
    // Apart from the PSK, this also leaves out config, the callback helper, card provider,
    // consumer, PACE factory, connection, process context and the certificates.
    return "PAOSContext{"
        + "serverAddress=" + serverAddress
        + ", sessionIdentifier=" + sessionIdentifier
        + ", userSecretType=" + userSecretType
        + ", tCTokenURL=" + tCTokenURL
        + "}";
  }

  // Each call returns a new builder with all twelve required bits set and an empty certificate
  // list.
  public static ImmutablePAOSContext.Builder builder() {
    return new ImmutablePAOSContext.Builder();
  }

  /**
   * Builds instances of {@link ImmutablePAOSContext}. Every attribute is required; the eService
   * certificates may be empty. Setters may be called again; the later value wins.
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit, from 0x1 to 0x800. Together the twelve bits make
     * 0xfff. The certificate list has no bit, which is why it may stay empty.
     */
    private static final long INIT_BIT_CONFIG = 0x1L;
    private static final long INIT_BIT_CALLBACK_HELPER = 0x2L;
    private static final long INIT_BIT_CARD_PROVIDER = 0x4L;
    private static final long INIT_BIT_P_S_K = 0x8L;
    private static final long INIT_BIT_SERVER_ADDRESS = 0x10L;
    private static final long INIT_BIT_USER_SECRET_TYPE = 0x20L;
    private static final long INIT_BIT_SESSION_IDENTIFIER = 0x40L;
    private static final long INIT_BIT_ADDITIONAL_E_A_C_INFO_CONSUMER = 0x80L;
    private static final long INIT_BIT_BASE_PACE_EXECUTOR_FACTORY = 0x100L;
    private static final long INIT_BIT_ESERVICE_CONNECTION = 0x200L;
    private static final long INIT_BIT_PROCESS_CONTEXT = 0x400L;
    private static final long INIT_BIT_T_C_TOKEN_U_R_L = 0x800L;
    /**
     * Starts with every required bit set; each setter clears its own bit. For example, after only
     * config() and pSK(), initBits is 0xfff with 0x1 and 0x8 cleared, which is 0xff6.
     */
    private long initBits = 0xfffL;

    private Config config;
    private AuthenticationCallbackHelper callbackHelper;
    private CardProvider cardProvider;
    private Optional<String> pSK;
    private URL serverAddress;
    private UserSecretType userSecretType;
    private String sessionIdentifier;
    private Consumer<AdditionalEACInfo> additionalEACInfoConsumer;
    private PaceExecutorSupplier basePaceExecutorFactory;
    private Optional<EserviceConnection> eserviceConnection;
    private CoreProcessImpl.ProcessContext processContext;
    private URL tCTokenURL;
    /**
     * Grows across calls to addAllEserviceCertificates; the builder has no method that clears or
     * replaces it.
     */
    private final List<TlsCertificate> eserviceCertificates = new ArrayList<>();

    private Builder() {
    }

    public final Builder config(Config config) {
      // requireNonNull throws NullPointerException with the attribute name as the message, before
      // the field or bit changes. A null argument therefore leaves any earlier value and the bit's
      // state untouched.
      this.config = Objects.requireNonNull(config, "config");
      initBits &= ~INIT_BIT_CONFIG;
      return this;
    }

    public final Builder callbackHelper(AuthenticationCallbackHelper callbackHelper) {
      this.callbackHelper = Objects.requireNonNull(callbackHelper, "callbackHelper");
      initBits &= ~INIT_BIT_CALLBACK_HELPER;
      return this;
    }

    public final Builder cardProvider(CardProvider cardProvider) {
      this.cardProvider = Objects.requireNonNull(cardProvider, "cardProvider");
      initBits &= ~INIT_BIT_CARD_PROVIDER;
      return this;
    }

    /**
     * An empty Optional passes the null check and counts as set, so an empty PSK still satisfies
     * build().
     */
    public final Builder pSK(Optional<String> pSK) {
      this.pSK = Objects.requireNonNull(pSK, "pSK");
      initBits &= ~INIT_BIT_P_S_K;
      return this;
    }

    public final Builder serverAddress(URL serverAddress) {
      this.serverAddress = Objects.requireNonNull(serverAddress, "serverAddress");
      initBits &= ~INIT_BIT_SERVER_ADDRESS;
      return this;
    }

    public final Builder userSecretType(UserSecretType userSecretType) {
      this.userSecretType = Objects.requireNonNull(userSecretType, "userSecretType");
      initBits &= ~INIT_BIT_USER_SECRET_TYPE;
      return this;
    }

    public final Builder sessionIdentifier(String sessionIdentifier) {
      this.sessionIdentifier = Objects.requireNonNull(sessionIdentifier, "sessionIdentifier");
      initBits &= ~INIT_BIT_SESSION_IDENTIFIER;
      return this;
    }

    public final Builder additionalEACInfoConsumer(Consumer<AdditionalEACInfo> additionalEACInfoConsumer) {
      this.additionalEACInfoConsumer = Objects.requireNonNull(additionalEACInfoConsumer, "additionalEACInfoConsumer");
      initBits &= ~INIT_BIT_ADDITIONAL_E_A_C_INFO_CONSUMER;
      return this;
    }

    public final Builder basePaceExecutorFactory(PaceExecutorSupplier basePaceExecutorFactory) {
      this.basePaceExecutorFactory = Objects.requireNonNull(basePaceExecutorFactory, "basePaceExecutorFactory");
      initBits &= ~INIT_BIT_BASE_PACE_EXECUTOR_FACTORY;
      return this;
    }

    public final Builder eserviceConnection(Optional<EserviceConnection> eserviceConnection) {
      this.eserviceConnection = Objects.requireNonNull(eserviceConnection, "eserviceConnection");
      initBits &= ~INIT_BIT_ESERVICE_CONNECTION;
      return this;
    }

    public final Builder processContext(CoreProcessImpl.ProcessContext processContext) {
      this.processContext = Objects.requireNonNull(processContext, "processContext");
      initBits &= ~INIT_BIT_PROCESS_CONTEXT;
      return this;
    }

    public final Builder tCTokenURL(URL tCTokenURL) {
      this.tCTokenURL = Objects.requireNonNull(tCTokenURL, "tCTokenURL");
      initBits &= ~INIT_BIT_T_C_TOKEN_U_R_L;
      return this;
    }

    /**
     * Unlike the other setters, this appends instead of replacing. A null element throws
     * NullPointerException after the elements before it in the same iterable were already added. A
     * null iterable fails in the loop itself.
     */
    public final Builder addAllEserviceCertificates(Iterable<? extends TlsCertificate> elements) {
      for (TlsCertificate element : elements) {
        this.eserviceCertificates.add(Objects.requireNonNull(element, "eserviceCertificates element"));
      }
      return this;
    }

    /**
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutablePAOSContext build() {
      // Any bit still set means some required setter was never called.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutablePAOSContext(this);
    }

    /**
     * Checks the bits in declaration order. With initBits 0x801, the message is "Cannot build
     * PAOSContext, some of required attributes are not set [config, tCTokenURL]".
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CONFIG) != 0) attributes.add("config");
      if ((initBits & INIT_BIT_CALLBACK_HELPER) != 0) attributes.add("callbackHelper");
      if ((initBits & INIT_BIT_CARD_PROVIDER) != 0) attributes.add("cardProvider");
      if ((initBits & INIT_BIT_P_S_K) != 0) attributes.add("pSK");
      if ((initBits & INIT_BIT_SERVER_ADDRESS) != 0) attributes.add("serverAddress");
      if ((initBits & INIT_BIT_USER_SECRET_TYPE) != 0) attributes.add("userSecretType");
      if ((initBits & INIT_BIT_SESSION_IDENTIFIER) != 0) attributes.add("sessionIdentifier");
      if ((initBits & INIT_BIT_ADDITIONAL_E_A_C_INFO_CONSUMER) != 0) attributes.add("additionalEACInfoConsumer");
      if ((initBits & INIT_BIT_BASE_PACE_EXECUTOR_FACTORY) != 0) attributes.add("basePaceExecutorFactory");
      if ((initBits & INIT_BIT_ESERVICE_CONNECTION) != 0) attributes.add("eserviceConnection");
      if ((initBits & INIT_BIT_PROCESS_CONTEXT) != 0) attributes.add("processContext");
      if ((initBits & INIT_BIT_T_C_TOKEN_U_R_L) != 0) attributes.add("tCTokenURL");
      return "Cannot build PAOSContext, some of required attributes are not set " + attributes;
    }
  }
}
