// Stand-in for the bank-login wizard library (outside code that can't be had here): colours of a
// wizard paragraph (error, info or warning notes).
package com.daltelor.xs2awizard.components.theme.styles

class ParagraphStyle(val backgroundColor: Int, val textColor: Int)
