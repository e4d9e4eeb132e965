/*
 * Converts the rights requested in a certificate holder authorization template into display names.
 * It collects the names of optional rights followed by required rights, looks each up in a fixed
 * table of German labels, and keeps only those it knows. The result is computed once at
 * construction and stored in translatedChat.
 */
package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.chat.CHAT

/**
 * Translates chat data group names into human readable clear text
 */

class ChatDataTranslator(private val chat: CHAT) {

    /**
     * Must stay declared before translatedChat, because property initializers run in order and the
     * translation reads this map.
     */
    private val dataGroupMap: Map<String, String> = getDataGroupMap()

    var translatedChat: Array<String> = translateToClearText()

    private fun getDataGroupMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("AGE_VERIFICATION", "Altersbestätigung")
            put("PLACE_VERIFICATION", "Wohnortbestätigung")
            put("RESTRICTED_ID", "Pseudonym")
            put("DOCUMENT_TYPE", "Dokumentenart")
            put("ISSUING_STATE", "Ausstellender Staat")
            put("DATE_OF_EXPIRY", "\"Gültig bis\"")
            put("GIVEN_NAMES", "Vorname(n) ")
            put("FAMILY_NAMES", "Familienname")
            put("ARTISTIC_NAME", "Ordens-/Künstlername")
            put("ACADEMIC_TITLE", "Doktorgrad")
            put("DATE_OF_BIRTH", "Geburtsdatum")
            put("PLACE_OF_BIRTH", "Geburtsort")
            put("NATIONALITY", "Staatsangehörigkeit")
            put("BIRTH_NAME", "Geburtsname")
            put("RESIDENCE_PERMIT_I", "Art des Titels")
            put("PLACE_OF_RESIDENCE", "Anschrift")
        }
    }

    private fun translateToClearText(): Array<String> {
        val readableElements = mutableListOf<String>()
        val elements = extractElementNames(chat)
        // Names without a table entry are dropped silently; a name listed among both optional and
        // required rights appears twice.
        elements.forEach {
            val displayName = dataGroupMap[it]
            if (displayName != null) {
                readableElements.add(displayName)
            }
        }
        return readableElements.toTypedArray()
    }

    private fun extractElementNames(chat: CHAT): Array<String> {
        val optionalElements = chat.optionalRights.map { it.name }.toTypedArray()
        val requiredElements = chat.requiredRights.map { it.name }.toTypedArray()
        val chatElements = optionalElements + requiredElements
        return chatElements
    }
}
