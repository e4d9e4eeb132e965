package de.valvidex.core.data;

/**
 * Enum to list all supported services.
 */
public enum ServiceType {
	/**
	 * Each constant selects its own listener list in DataCenter.
	 */
	IMAGE_SERVICE,
	PLANE_SERVICE,
	NETWORK_SERVICE,
	MESSAGE_SERVICE;
}
