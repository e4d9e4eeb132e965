package de.zalvenex.library.api.authentication

import de.zalvenex.library.api.defectfields.DefectFields
import de.zalvenex.library.api.network.BackendCommunicator

/**
 * Session state data kept across the steps of a session.
 */
data class SessionData(
    var backendSessionConfig: BackendCommunicator.BackendSessionConfig? = null,
    var defectFieldsDetected: DefectFields.Companion.RequiredFields = DefectFields.Companion.RequiredFields.NONE,
    var determinedDocumentTypeFromEid: String? = null
)
