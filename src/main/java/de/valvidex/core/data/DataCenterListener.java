package de.valvidex.core.data;

/**
 * Registered with DataCenter.addListener for one ServiceType; called by notifyListeners.
 */
public interface DataCenterListener {
    void dataCenterNotify();
}
