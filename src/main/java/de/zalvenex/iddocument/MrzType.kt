package de.zalvenex.iddocument

/**
 * The ICAO 9303 MRZ formats: TD1 3x30 (ID cards), TD2 2x36, TD3 2x44 (passports); NONE for a
 * document without MRZ.
 */
enum class MrzType { NONE, TD1, TD2, TD3 }
