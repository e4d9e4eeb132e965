/*
 * Pairs a slot handle with a list of APDU inputs for one transmit request. The list is copied on
 * set and exposed read-only; reading it before it is set throws NullPointerException.
 */
package de.zalvenex.eid.paos.models.input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Transmit extends PAOSHeader {

  private String slotHandle;

  private List<InputAPDUInfo> inputAPDUInfos;

  public List<InputAPDUInfo> getInputAPDUInfos() {
    return Collections.unmodifiableList(inputAPDUInfos);
  }

  public void setInputAPDUInfos(List<InputAPDUInfo> inputAPDUInfos) {
    this.inputAPDUInfos = new ArrayList<>(inputAPDUInfos);
  }

  public String getSlotHandle() {
    return slotHandle;
  }

  public void setSlotHandle(String slotHandle) {
    this.slotHandle = slotHandle;
  }
}
