// Stand-in for the bank-login wizard library (outside code that can't be had here): the font of
// the wizard's texts, a font resource with its weight and style.
package com.daltelor.xs2awizard.components.theme.support

class SupportFontFamily(val fontRes: Int, val weight: Int, val style: FontFamilyStyle) {
    enum class FontFamilyStyle { NORMAL }
}
