// Stand-in for the bank-login wizard library (outside code that can't be had here): the step the
// wizard shows, reported through XS2AWizardConfig.onStep.
package com.daltelor.xs2awizard.components

enum class XS2AWizardStep { LOGIN }
