// Stand-in for the bank-login wizard library (outside code that can't be had here): the colour
// variant of the provider logo.
package com.daltelor.xs2awizard.components.theme.styles

enum class LogoVariation { BLACK }
