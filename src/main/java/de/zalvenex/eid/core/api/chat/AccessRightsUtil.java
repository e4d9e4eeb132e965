/*
 * Converts between access-right enum constants and a five-byte bit field, where each right names a
 * 1-based byte number and a 1-based bit position inside that byte. getAccessRightsList reads the
 * set bits out and accessRightsToBytes sets them, and both locate bits through the same index and
 * mask helpers. copyRole merges the top two bits of a template's first byte into a destination
 * CHAT, and copy clones a CHATImpl.
 */
package de.zalvenex.eid.core.api.chat;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;

import java.util.ArrayList;
import java.util.List;

public final class AccessRightsUtil {

  private AccessRightsUtil() {
  }

  public static List<AccessRights> getAccessRightsList(final ByteArray accessRightBytes) {
    final byte[] bytes = accessRightBytes.getBytes();
    List<AccessRights> rights = new ArrayList<>();
    for (AccessRights right : AccessRights.values()) {
      int mask = getMaskForPosition(right.getPosition());
      // A right counts only when its bit is set. Example: byte number 2, position 3 tests bytes[1]
      // against mask 4. An array shorter than a right's byte number throws
      // ArrayIndexOutOfBoundsException.
      if ((bytes[getIndexForByteNum(right)] & mask) == mask) {
        rights.add(right);
      }
    }

    return rights;
  }

  public static ByteArray accessRightsToBytes(final Iterable<AccessRights> rights) {
    // The result is always five bytes long. A right listed twice just sets the same bit again, and
    // an empty iterable yields five zero bytes.
    final byte[] bytes = new byte[5];
    for (AccessRights right : rights) {
      int index = getIndexForByteNum(right);
      int value = bytes[index] | getMaskForPosition(right.getPosition());
      bytes[index] = (byte) value;
    }

    return ImmutableByteArray.of(bytes);
  }

  private static int getIndexForByteNum(final AccessRights right) {
    // Converts the 1-based byte number to a 0-based array index, so byte number 1 maps to index 0.
    return right.getByteNum() - 1;
  }
  
  public static ByteArray copyRole(final CertificateHolderAuthorizationTemplate sourcechat, final ByteArray destinationChat) {
    byte[] sourceAccessRights = sourcechat.getAccessRights().getBytes();
    byte[] destinationAccessRightsBytes = destinationChat.getBytes();
    
    byte accessRights = destinationAccessRightsBytes[0];
    // Keeps every bit of the destination's first byte and ORs in only bits 7 and 6 (mask 0xC0) of
    // the source's first byte; & binds tighter than |. Example: source 0xC3 and destination 0x01
    // give 0xC1.
    accessRights = (byte) (sourceAccessRights[0] & 0xC0 | accessRights);
    destinationAccessRightsBytes[0] = accessRights;
    
    return ImmutableByteArray.of(destinationAccessRightsBytes);
  }

  public static CHAT copy(final CHAT chat) {
    // Only CHATImpl instances are accepted; any other CHAT throws ClassCastException.
    return new CHATImpl((CHATImpl) chat);
  }

  private static int getMaskForPosition(final int pos) {
    // Bit positions are 1-based: position 1 gives mask 1, and position 8 gives 0x80.
    return 1 << (pos - 1);
  }
}
