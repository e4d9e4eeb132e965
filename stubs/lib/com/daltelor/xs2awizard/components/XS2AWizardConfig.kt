// Stand-in for the bank-login wizard library (outside code that can't be had here): what the host
// hands the wizard: the session, the callbacks it reports to, its theme and language.
package com.daltelor.xs2awizard.components

import com.daltelor.xs2awizard.components.theme.support.XS2ASupportTheme

class XS2AWizardConfig(
    val sessionKey: String,
    /** Server of the wizard's bank service; null for the default one. */
    val backendURL: String?,
    /** The transfer was authorised; gets the transaction id. */
    val onFinish: (String) -> Unit,
    val onAbort: () -> Unit,
    val onError: (XS2AWizardError) -> Unit,
    val onNetworkError: () -> Unit,
    val onStep: (XS2AWizardStep) -> Unit,
    val onBack: () -> Unit,
    val theme: XS2ASupportTheme?,
    val language: XS2AWizardLanguage,
    /** The form scrolls when it is taller than the screen. */
    val scrollable: Boolean,
)
