// Stand-in for the bank-login wizard library (outside code that can't be had here): the kinds of
// error the wizard reports through XS2AWizardConfig.onError, each saying whether the user can go on.
package com.daltelor.xs2awizard.components

sealed class XS2AWizardError(val recoverable: Boolean) {
    class LoginFailed(recoverable: Boolean) : XS2AWizardError(recoverable)
    class Other(recoverable: Boolean) : XS2AWizardError(recoverable)
    class SessionTimeout(recoverable: Boolean) : XS2AWizardError(recoverable)
    class TanFailed(recoverable: Boolean) : XS2AWizardError(recoverable)
    class TechError(recoverable: Boolean) : XS2AWizardError(recoverable)
    class TestmodeError(recoverable: Boolean) : XS2AWizardError(recoverable)
    class TransNotPossible(recoverable: Boolean) : XS2AWizardError(recoverable)
    class ValidationFailed(recoverable: Boolean) : XS2AWizardError(recoverable)
}
