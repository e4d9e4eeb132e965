package de.zalvenex.eid.card.pace.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.card.pace.Secret;
import de.zalvenex.eid.core.support.Optional;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable PACEContext. All five reference attributes are non-null once built. Each instance also
 * gets its own result builder from PACEContext, and that builder takes no part in equals,
 * hashCode, toString or copies.
 */
@SuppressWarnings({"all", "ALL"})
public final class ImmutablePACEContext extends PACEContext {
  private final Card card;
  private final Optional<CertificateHolderAuthorizationTemplate> chat;
  private final UserSecretType userSecretType;
  private final Secret userSecret;
  private final SecureRandom secureRandom;
  private final boolean isStateOneTryAccepted;

  // Used only by the with* methods, which pass values they have already checked or that come from
  // this instance. For that reason it does no null checks of its own.
  private ImmutablePACEContext(
      Card card,
      Optional<CertificateHolderAuthorizationTemplate> chat,
      UserSecretType userSecretType,
      Secret userSecret,
      SecureRandom secureRandom,
      boolean isStateOneTryAccepted) {
    this.card = card;
    this.chat = chat;
    this.userSecretType = userSecretType;
    this.userSecret = userSecret;
    this.secureRandom = secureRandom;
    this.isStateOneTryAccepted = isStateOneTryAccepted;
  }

  // Used only by Builder.build(), after all required bits are cleared.
  private ImmutablePACEContext(ImmutablePACEContext.Builder builder) {
    this.card = builder.card;
    this.chat = builder.chat;
    this.userSecretType = builder.userSecretType;
    this.userSecret = builder.userSecret;
    this.secureRandom = builder.secureRandom;
    // If the flag was never set, this falls back to the PACEContext default rather than the
    // builder field. The super call is needed because this class overrides the accessor.
    this.isStateOneTryAccepted = builder.isStateOneTryAcceptedIsSet()
        ? builder.isStateOneTryAccepted
        : super.isStateOneTryAccepted();
  }

  /**
   * @return The value of the {@code card} attribute
   */
  @Override
  Card getCard() {
    return card;
  }

  /**
   * @return The value of the {@code chat} attribute
   */
  @Override
  Optional<CertificateHolderAuthorizationTemplate> getChat() {
    return chat;
  }

  /**
   * @return The value of the {@code userSecretType} attribute
   */
  @Override
  UserSecretType getUserSecretType() {
    return userSecretType;
  }

  /**
   * @return The value of the {@code userSecret} attribute
   */
  @Override
  Secret getUserSecret() {
    return userSecret;
  }

  /**
   * @return The value of the {@code secureRandom} attribute
   */
  @Override
  SecureRandom getSecureRandom() {
    return secureRandom;
  }

  /**
   * @return The value of the {@code isStateOneTryAccepted} attribute
   */
  @Override
  boolean isStateOneTryAccepted() {
    return isStateOneTryAccepted;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PACEContext#getCard() card} attribute.
   * A value strict equality check (identity) is used for comparison.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for card
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePACEContext withCard(Card value) {
    // The field is never null, so a null argument gets past the identity check and is rejected by
    // requireNonNull. An equal but non-identical value still yields a new copy.
    if (this.card == value) return this;
    Card newValue = Objects.requireNonNull(value, "card");
    // The copy starts with a fresh, empty result builder. Anything already put into this
    // instance's builder is not carried over, and the same holds for every with* method.
    return new ImmutablePACEContext(
        newValue,
        this.chat,
        this.userSecretType,
        this.userSecret,
        this.secureRandom,
        this.isStateOneTryAccepted);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PACEContext#getChat() chat} attribute.
   * A value strict equality check (identity) is used for comparison.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for chat
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePACEContext withChat(Optional<CertificateHolderAuthorizationTemplate> value) {
    if (this.chat == value) return this;
    Optional<CertificateHolderAuthorizationTemplate> newValue = Objects.requireNonNull(value, "chat");
    return new ImmutablePACEContext(
        this.card,
        newValue,
        this.userSecretType,
        this.userSecret,
        this.secureRandom,
        this.isStateOneTryAccepted);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PACEContext#getUserSecretType() userSecretType} attribute.
   * A value strict equality check (identity) is used for comparison.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for userSecretType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePACEContext withUserSecretType(UserSecretType value) {
    if (this.userSecretType == value) return this;
    UserSecretType newValue = Objects.requireNonNull(value, "userSecretType");
    return new ImmutablePACEContext(
        this.card,
        this.chat,
        newValue,
        this.userSecret,
        this.secureRandom,
        this.isStateOneTryAccepted);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PACEContext#getUserSecret() userSecret} attribute.
   * A value strict equality check (identity) is used for comparison.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for userSecret
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePACEContext withUserSecret(Secret value) {
    if (this.userSecret == value) return this;
    Secret newValue = Objects.requireNonNull(value, "userSecret");
    return new ImmutablePACEContext(
        this.card,
        this.chat,
        this.userSecretType,
        newValue,
        this.secureRandom,
        this.isStateOneTryAccepted);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PACEContext#getSecureRandom() secureRandom} attribute.
   * A value strict equality check (identity) is used for comparison.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for secureRandom
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePACEContext withSecureRandom(SecureRandom value) {
    if (this.secureRandom == value) return this;
    SecureRandom newValue = Objects.requireNonNull(value, "secureRandom");
    return new ImmutablePACEContext(
        this.card,
        this.chat,
        this.userSecretType,
        this.userSecret,
        newValue,
        this.isStateOneTryAccepted);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PACEContext#isStateOneTryAccepted() isStateOneTryAccepted} attribute.
   * A value equality check is used for comparison.
   * @param value A new value for isStateOneTryAccepted
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePACEContext withIsStateOneTryAccepted(boolean value) {
    // A primitive needs no null check. An unchanged value returns this.
    if (this.isStateOneTryAccepted == value) return this;
    return new ImmutablePACEContext(this.card, this.chat, this.userSecretType, this.userSecret, this.secureRandom, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePACEContext} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePACEContext
        && equalTo((ImmutablePACEContext) another);
  }

  // Every attribute is compared, secureRandom included. SecureRandom inherits identity equality,
  // so two contexts are equal only if they share the same generator instance.
  private boolean equalTo(ImmutablePACEContext another) {
    return card.equals(another.card)
        && chat.equals(another.chat)
        && userSecretType.equals(another.userSecretType)
        && userSecret.equals(another.userSecret)
        && secureRandom.equals(another.secureRandom)
        && isStateOneTryAccepted == another.isStateOneTryAccepted;
  }

  /**
   * Computes a hash code from attributes: {@code card}, {@code chat}, {@code userSecretType}, {@code userSecret}, {@code secureRandom}, {@code isStateOneTryAccepted}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // This is h = 33 * h + fieldHash for each attribute, with overflow wrapping silently. For
    // example, if card hashes to 0, h becomes 5381 * 33 = 177573 before chat is added.
    int h = 5381;
    h += (h << 5) + card.hashCode();
    h += (h << 5) + chat.hashCode();
    h += (h << 5) + userSecretType.hashCode();
    h += (h << 5) + userSecret.hashCode();
    h += (h << 5) + secureRandom.hashCode();
    h += (h << 5) + Boolean.hashCode(isStateOneTryAccepted);
    return h;
  }

  /**
   * Prints the immutable value {@code PACEContext} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // userSecret is printed through its own toString, so what appears here depends on Secret.
    return "PACEContext{"
        + "card=" + card
        + ", chat=" + chat
        + ", userSecretType=" + userSecretType
        + ", userSecret=" + userSecret
        + ", secureRandom=" + secureRandom
        + ", isStateOneTryAccepted=" + isStateOneTryAccepted
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link PACEContext} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PACEContext instance
   */
  public static ImmutablePACEContext copyOf(PACEContext instance) {
    // Instances of this class come back as they are, with the same result builder. Any other
    // PACEContext is rebuilt and gets a new, empty result builder.
    if (instance instanceof ImmutablePACEContext) {
      return (ImmutablePACEContext) instance;
    }
    // The builder rejects null, so a source whose accessor returns null fails here with
    // NullPointerException. The flag is always set explicitly, so an overridden value is kept.
    return ImmutablePACEContext.builder()
        .card(instance.getCard())
        .chat(instance.getChat())
        .userSecretType(instance.getUserSecretType())
        .userSecret(instance.getUserSecret())
        .secureRandom(instance.getSecureRandom())
        .isStateOneTryAccepted(instance.isStateOneTryAccepted())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePACEContext ImmutablePACEContext}.
   * <pre>
   * ImmutablePACEContext.builder()
   *    .card(de.zalvenex.eid.card.api.Card) // required {@link PACEContext#getCard() card}
   *    .chat(de.zalvenex.eid.core.support.Optional&lt;CertificateHolderAuthorizationTemplate&gt;) // required {@link PACEContext#getChat() chat}
   *    .userSecretType(de.zalvenex.eid.card.asn1.pace.UserSecretType) // required {@link PACEContext#getUserSecretType() userSecretType}
   *    .userSecret(de.zalvenex.eid.card.pace.Secret) // required {@link PACEContext#getUserSecret() userSecret}
   *    .secureRandom(java.security.SecureRandom) // required {@link PACEContext#getSecureRandom() secureRandom}
   *    .isStateOneTryAccepted(boolean) // optional {@link PACEContext#isStateOneTryAccepted() isStateOneTryAccepted}
   *    .build();
   * </pre>
   * @return A new ImmutablePACEContext builder
   */
  public static ImmutablePACEContext.CardBuildStage builder() {
    // Staged builder. The stage interfaces fix the call order as card, chat, userSecretType,
    // userSecret, secureRandom. Only after that do the optional flag and build() become reachable.
    // Every stage is the same Builder object.
    return new ImmutablePACEContext.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePACEContext ImmutablePACEContext}.
   * Built instance is strict-immutable: no nulls allowed for required attributes.
   */
  public static final class Builder implements ImmutablePACEContext.CardBuildStage, ImmutablePACEContext.ChatBuildStage, ImmutablePACEContext.UserSecretTypeBuildStage, ImmutablePACEContext.UserSecretBuildStage, ImmutablePACEContext.SecureRandomBuildStage, ImmutablePACEContext.BuildFinal {
    /**
     * Each required attribute owns one bit of initBits.
     */
    private static final long INIT_BIT_CARD = 0x1L;
    private static final long INIT_BIT_CHAT = 0x2L;
    private static final long INIT_BIT_USER_SECRET_TYPE = 0x4L;
    private static final long INIT_BIT_USER_SECRET = 0x8L;
    private static final long INIT_BIT_SECURE_RANDOM = 0x10L;
    /**
     * This bit lives in optBits, not initBits, so reusing 0x1 does not clash with INIT_BIT_CARD.
     */
    private static final long OPT_BIT_IS_STATE_ONE_TRY_ACCEPTED = 0x1L;
    /**
     * 0x1f means all five required attributes are missing, and each setter clears its bit. For
     * example, after card and chat are set, initBits is 0x1f & ~0x1 & ~0x2 = 0x1c.
     */
    private long initBits = 0x1fL;
    /**
     * A set bit here means the flag was given explicitly. This lets an explicit false be told
     * apart from the default.
     */
    private long optBits;

    private Card card;
    private Optional<CertificateHolderAuthorizationTemplate> chat;
    private UserSecretType userSecretType;
    private Secret userSecret;
    private SecureRandom secureRandom;
    private boolean isStateOneTryAccepted;

    private Builder() {
    }

    /**
     * assigns "card" attribute
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutablePACEContext.Builder card(Card card) {
      // The strict builder throws IllegalStateException on a second assignment, even with the same
      // value. A null argument throws before the bit is cleared, so the attribute stays unset and
      // can still be assigned.
      checkNotIsSet(cardIsSet(), "card");
      this.card = Objects.requireNonNull(card, "card");
      initBits &= ~INIT_BIT_CARD;
      return this;
    }

    /**
     * assigns "chat" attribute
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutablePACEContext.Builder chat(Optional<CertificateHolderAuthorizationTemplate> chat) {
      checkNotIsSet(chatIsSet(), "chat");
      this.chat = Objects.requireNonNull(chat, "chat");
      initBits &= ~INIT_BIT_CHAT;
      return this;
    }

    /**
     * assigns "userSecretType" attribute
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutablePACEContext.Builder userSecretType(UserSecretType userSecretType) {
      checkNotIsSet(userSecretTypeIsSet(), "userSecretType");
      this.userSecretType = Objects.requireNonNull(userSecretType, "userSecretType");
      initBits &= ~INIT_BIT_USER_SECRET_TYPE;
      return this;
    }

    /**
     * assigns "userSecret" attribute
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutablePACEContext.Builder userSecret(Secret userSecret) {
      checkNotIsSet(userSecretIsSet(), "userSecret");
      this.userSecret = Objects.requireNonNull(userSecret, "userSecret");
      initBits &= ~INIT_BIT_USER_SECRET;
      return this;
    }

    /**
     * assigns "secureRandom" attribute
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutablePACEContext.Builder secureRandom(SecureRandom secureRandom) {
      checkNotIsSet(secureRandomIsSet(), "secureRandom");
      this.secureRandom = Objects.requireNonNull(secureRandom, "secureRandom");
      initBits &= ~INIT_BIT_SECURE_RANDOM;
      return this;
    }

    /**
     * assigns "isStateOneTryAccepted" attribute
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutablePACEContext.Builder isStateOneTryAccepted(boolean isStateOneTryAccepted) {
      checkNotIsSet(isStateOneTryAcceptedIsSet(), "isStateOneTryAccepted");
      this.isStateOneTryAccepted = isStateOneTryAccepted;
      optBits |= OPT_BIT_IS_STATE_ONE_TRY_ACCEPTED;
      return this;
    }

    /**
     * Builds a new {@link ImmutablePACEContext ImmutablePACEContext}.
     * @return An immutable instance of PACEContext
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    @Override
    public ImmutablePACEContext build() {
      // Throws IllegalStateException that lists every missing required attribute.
      checkRequiredAttributes();
      return new ImmutablePACEContext(this);
    }

    private boolean isStateOneTryAcceptedIsSet() {
      return (optBits & OPT_BIT_IS_STATE_ONE_TRY_ACCEPTED) != 0;
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of PACEContext is strict, attribute is already set: " + name);
    }

    private boolean cardIsSet() {
      return (initBits & INIT_BIT_CARD) == 0;
    }

    private boolean chatIsSet() {
      return (initBits & INIT_BIT_CHAT) == 0;
    }

    private boolean userSecretTypeIsSet() {
      return (initBits & INIT_BIT_USER_SECRET_TYPE) == 0;
    }

    private boolean userSecretIsSet() {
      return (initBits & INIT_BIT_USER_SECRET) == 0;
    }

    private boolean secureRandomIsSet() {
      return (initBits & INIT_BIT_SECURE_RANDOM) == 0;
    }

    private void checkRequiredAttributes() {
      // Any remaining bit means a required attribute was never assigned.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if (!cardIsSet()) attributes.add("card");
      if (!chatIsSet()) attributes.add("chat");
      if (!userSecretTypeIsSet()) attributes.add("userSecretType");
      if (!userSecretIsSet()) attributes.add("userSecret");
      if (!secureRandomIsSet()) attributes.add("secureRandom");
      return "Cannot build PACEContext, some of required attributes are not set " + attributes;
    }
  }

  // Each stage returns the next one, so a missing or out-of-order required attribute fails at
  // compile time. The runtime bits still catch callers that cast to Builder.
  public interface CardBuildStage {
    ChatBuildStage card(Card card);
  }

  public interface ChatBuildStage {
    UserSecretTypeBuildStage chat(Optional<CertificateHolderAuthorizationTemplate> chat);
  }

  public interface UserSecretTypeBuildStage {
    UserSecretBuildStage userSecretType(UserSecretType userSecretType);
  }

  public interface UserSecretBuildStage {
    SecureRandomBuildStage userSecret(Secret userSecret);
  }

  public interface SecureRandomBuildStage {
    BuildFinal secureRandom(SecureRandom secureRandom);
  }

  public interface BuildFinal {
    BuildFinal isStateOneTryAccepted(boolean isStateOneTryAccepted);
    /**
     * Builds a new {@link ImmutablePACEContext ImmutablePACEContext}.
     * @return An immutable instance of PACEContext
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    ImmutablePACEContext build();
  }
}
