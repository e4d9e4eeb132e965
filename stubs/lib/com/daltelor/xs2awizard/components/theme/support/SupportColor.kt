// Stand-in for the bank-login wizard library (outside code that can't be had here): a colour of
// the wizard's theme, as an ARGB int.
package com.daltelor.xs2awizard.components.theme.support

class SupportColor(val color: Int)
