// Stand-in for the bank-login wizard library (outside code that can't be had here): one spacing
// (in dp) on all four sides.
package com.daltelor.xs2awizard.components.theme.styles

class PaddingMarginConfiguration(val all: Int)
