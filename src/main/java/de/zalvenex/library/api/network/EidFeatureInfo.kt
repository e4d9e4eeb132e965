package de.zalvenex.library.api.network

import de.zalvenex.library.api.model.RestEidFeatureContext
import java.net.URL

/**
 * The eID feature of a session: where the TC token is and how often it may still be fetched.
 */
class EidFeatureInfo private constructor(
    val tcTokenUrl: URL,
    var tcTokenTriesLeft: Int,
    val uploadDefectFieldsFeatureEnabled: DefectFieldsFeatureMode
) {
    companion object {
        /**
         * Without an eID context no TC token try is left and defect fields are off.
         */
        internal fun newInstance(tcTokenUrl: URL, eidFeatureContext: RestEidFeatureContext?): EidFeatureInfo =
            EidFeatureInfo(
                tcTokenUrl,
                eidFeatureContext?.tcTokenTriesLeft ?: 0,
                if (eidFeatureContext?.enterDefectFields == true) DefectFieldsFeatureMode.ENABLED else DefectFieldsFeatureMode.DISABLED
            )
    }
}
