/*
 * Holds the settings and the status word check shared by the GENERAL AUTHENTICATE command
 * factories in this package. configBuilder puts the instruction, chaining class, extended length
 * and Le onto a builder. baseHandler wraps a step's response parser so that the status word is
 * checked first, and the parser sees the response only if that check passes.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.CommandAPDUBuilder;
import de.zalvenex.eid.card.Instruction;
import de.zalvenex.eid.card.StatusWordException;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.ResponseAPDUHandler;
import de.zalvenex.eid.card.pace.SecretState;

abstract class BaseGeneralAuthenticateFactory {

  /**
   * The configured builder is returned, so a caller can still change settings afterwards, as the
   * mutual authentication factory does with the class byte.
   */
  static <R> CommandAPDUBuilder<R> configBuilder(CommandAPDUBuilder<R> builder) {
    return builder
      .ins(Instruction.GENERAL_AUTHENTICATE)
      .cla(CLA.PLAIN_CHAINING)
      .extendedLength()
      .le((short) -1);
  }

  static <R> ResponseAPDUHandler<R> baseHandler(ResponseAPDUHandler<R> handler) {
    return responseAPDU -> {
      generalAuthStatusWordCheck(responseAPDU.getSW());
      return handler.handle(responseAPDU);
    };
  }

  /**
   * 0x9000 and 0x63C3 pass. Each other listed word throws an InvalidSecretException with the
   * SecretState of its case, e.g. 0x63C2 gives TWO_TRIES. Any unlisted word throws a
   * StatusWordException.
   */
  static void generalAuthStatusWordCheck(short statusWord) throws CardProcessingException {
    switch (statusWord) {
      case (short) 0x9000:
      case (short) 0x63C3:
        break;
      case (short) 0x6300:
      case (short) 0x6982:
        throw new InvalidSecretException(SecretState.WRONG);
      case (short) 0x63C1:
      case (short) 0x6985:
        throw new InvalidSecretException(SecretState.ONE_TRY);
      case (short) 0x63C2:
        throw new InvalidSecretException(SecretState.TWO_TRIES);
      case (short) 0x63C0:
      case (short) 0x6983:
        throw new InvalidSecretException(SecretState.BLOCKED);
      case (short) 0x6984:
        throw new InvalidSecretException(SecretState.DEACTIVATED);
      default:
        throw new StatusWordException(statusWord);
    }
  }
}
