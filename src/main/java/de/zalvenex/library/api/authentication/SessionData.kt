package de.zalvenex.library.api.authentication

import de.zalvenex.library.api.defectfields.DefectFields
import de.zalvenex.library.api.network.BackendCommunicator

/**
 * Session state data kept across the steps of a session.
 */
internal data class SessionData(
    var backendSessionConfig: BackendCommunicator.BackendSessionConfig? = null,
    var defectFieldsDetected: DefectFields.RequiredFields = DefectFields.RequiredFields.NONE,
    var determinedDocumentTypeFromEid: String? = null
)
