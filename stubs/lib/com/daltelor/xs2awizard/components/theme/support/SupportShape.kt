// Stand-in for the bank-login wizard library (outside code that can't be had here): the corners of
// a wizard element, with their radius in dp.
package com.daltelor.xs2awizard.components.theme.support

class SupportShape(val radius: Int, val type: ShapeType) {
    enum class ShapeType { ROUNDED }
}
