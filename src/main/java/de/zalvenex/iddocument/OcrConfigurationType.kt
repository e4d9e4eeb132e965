package de.zalvenex.iddocument

/**
 * The OCR engine's configurations; UNIVERSAL reads any printed text.
 */
enum class OcrConfigurationType { UNIVERSAL }
