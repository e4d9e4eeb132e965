// Stand-in for the bank-login wizard library (outside code that can't be had here): the languages
// the wizard speaks, picked from a language code.
package com.daltelor.xs2awizard.components

enum class XS2AWizardLanguage {
    DE, EN, ES, FR, IT;

    companion object {
        /** The language whose code ("de", "EN", ...) is given, or [default] for any other. */
        fun fromString(code: String?, default: XS2AWizardLanguage): XS2AWizardLanguage =
            values().firstOrNull { it.name.equals(code, ignoreCase = true) } ?: default
    }
}
