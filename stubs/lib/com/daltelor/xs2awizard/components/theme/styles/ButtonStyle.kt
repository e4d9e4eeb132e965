// Stand-in for the bank-login wizard library (outside code that can't be had here): colours of a
// wizard button.
package com.daltelor.xs2awizard.components.theme.styles

class ButtonStyle(val backgroundColor: Int, val textColor: Int)
