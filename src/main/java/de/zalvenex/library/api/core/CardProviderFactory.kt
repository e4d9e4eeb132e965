/*
 * Declares creation of a card provider bound to an activity, possibly returning null.
 */
package de.zalvenex.library.api.core

import android.app.Activity
import de.zalvenex.eid.card.api.CardProvider

interface CardProviderFactory {
    fun create(activity: Activity, onNfcNotActivated: (() -> Unit)? = null): CardProvider?
}
