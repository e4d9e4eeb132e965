/*
 * Holds the optional and required access rights of a certificate holder authorization and tracks
 * which optional rights are currently chosen. The choice lives in a mutable set that starts with
 * every optional right selected; selectOptional and deselectOptional change it only for rights in
 * the optional list. The copy constructor shares the rights lists but gives the copy its own
 * selection set, so selecting on one copy does not affect the other.
 */
package de.zalvenex.eid.core.api.chat;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CHATImpl implements CHAT {

  private final List<AccessRights> optional;
  private final List<AccessRights> required;
  private final Set<AccessRights> selectedOptionals;

  public CHATImpl(final List<AccessRights> optional, final List<AccessRights> required) {
    // These are unmodifiable views rather than copies, so later changes to the passed lists show
    // through here.
    this.optional = Collections.unmodifiableList(optional);
    this.required = Collections.unmodifiableList(required);
    // Every optional right starts selected; duplicates in the list collapse into one set entry.
    this.selectedOptionals = new HashSet<>(optional);
  }

  CHATImpl(final CHATImpl vCHAT) {
    this.optional = vCHAT.optional;
    this.required = vCHAT.required;
    this.selectedOptionals = new HashSet<>(vCHAT.selectedOptionals);
  }

  @Override
  public boolean isRequired(final AccessRights rights) {
    return required.contains(rights);
  }

  @Override
  public boolean isOptional(final AccessRights rights) {
    return optional.contains(rights);
  }

  @Override
  public boolean selectOptional(final AccessRights right) {
    // Returns true for any optional right, even one already selected, and refuses rights that are
    // not optional.
    if (optional.contains(right)) {
      selectedOptionals.add(right);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean deselectOptional(final AccessRights right) {
    // Returns true only when the selection actually shrinks; a non-optional or already deselected
    // right gives false.
    if (optional.contains(right) && selectedOptionals.contains(right)) {
      selectedOptionals.remove(right);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isOptionalSelected(final AccessRights right) {
    return selectedOptionals.contains(right);
  }

  public Set<AccessRights> getSelectedOptionals() {
    // This is a read-only view over the live set, so it reflects later select and deselect calls.
    return Collections.unmodifiableSet(selectedOptionals);
  }

  @Override
  public List<AccessRights> getOptionalRights() {
    return optional;
  }

  @Override
  public List<AccessRights> getRequiredRights() {
    return required;
  }

}
