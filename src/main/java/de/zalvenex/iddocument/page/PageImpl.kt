/*
 * Describes a page by name, size and corner radius, and marks it mandatory unless told otherwise.
 */
package de.zalvenex.iddocument.page

class PageImpl(override val name: PageName, override val width: Double, override val height: Double, override val cornerRadius: Double, override val isMandatory: Boolean = true) : Page
