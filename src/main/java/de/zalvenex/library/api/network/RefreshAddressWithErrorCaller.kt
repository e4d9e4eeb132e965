package de.zalvenex.library.api.network

import de.zalvenex.library.api.model.RefreshAddress

/**
 * Tells the eService through the refresh address that the eID run failed.
 */
interface RefreshAddressWithErrorCaller {
    fun callRefreshAddressWithErrorExpected(refreshAddress: RefreshAddress)
}
