package de.zalvenex.iddocument.page

/**
 * A side of a document: its size and corner radius in millimetres, and whether it must be captured.
 */
interface Page {
    val name: PageName
    val width: Double
    val height: Double
    val cornerRadius: Double
    val isMandatory: Boolean
}
