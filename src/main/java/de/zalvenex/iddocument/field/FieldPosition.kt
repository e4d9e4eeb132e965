package de.zalvenex.iddocument.field

import de.zalvenex.iddocument.Rect
import de.zalvenex.iddocument.page.PageImpl

/**
 * rotationCw defaults to 0.0, so positions are unrotated unless given.
 */
class FieldPosition(
  val page: PageImpl,
  val regionRect: Rect,
  dataRegionRect: Rect? = null,
  val rotationCw: Double = 0.0
) {
  // Falls back to the whole region when no separate data region is given
  val dataRegionRect = dataRegionRect ?: regionRect
}
