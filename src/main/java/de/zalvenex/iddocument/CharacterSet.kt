package de.zalvenex.iddocument

/**
 * A set of characters to filter or split text by.
 */
class CharacterSet(characters: String) {
    private val characters = characters.toSet()

    operator fun contains(character: Char) = character in characters

    companion object {
        fun whitespaceAndNewlineCharacterSet() = CharacterSet(" \t\n\r\u000B\u000C\u00A0\u2028\u2029")
    }
}

/**
 * Keeps only the characters of the set, in their order.
 */
fun filteredStringWithCharacterSet(text: String, characterSet: CharacterSet): String =
    text.filter { it in characterSet }

/**
 * Splits at every character of the set; neighbouring separators leave empty components.
 */
fun String.componentsSeparatedByCharactersInSet(characterSet: CharacterSet): List<String> {
    val components = mutableListOf<String>()
    var start = 0
    for (i in indices) {
        if (this[i] in characterSet) {
            components.add(substring(start, i))
            start = i + 1
        }
    }
    components.add(substring(start))
    return components
}

/**
 * True for a non-empty string of the digits 0-9 only.
 */
fun containsOnlyDigits(text: String): Boolean = text.isNotEmpty() && text.all { it in '0'..'9' }
