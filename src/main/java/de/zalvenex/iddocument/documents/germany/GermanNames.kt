/*
 * Corrects OCR-read German names by using the document's MRZ as the reference spelling for umlauts
 * and ß. repairGivenNames and repairSurname pass the text and the matching MRZ field to
 * internalRepairNames. That method optionally uppercases the text, then runs one pass per German
 * character type found in the MRZ, in the order AE, OE, UE, SS. Each pass splits the current text
 * into words and expands each candidate word into ordered spelling variants with the
 * possibleAndOrderedNew_*_VersionsforString family. It converts each variant to MRZ form and keeps
 * the first one that matches an unused MRZ word. Matched MRZ words are removed from the pass's
 * list, so each one is matched at most once per pass.
 */
package de.zalvenex.iddocument.documents.germany

import de.zalvenex.iddocument.CharacterSet
import de.zalvenex.iddocument.componentsSeparatedByCharactersInSet
import de.zalvenex.iddocument.mrz.Mrz

class GermanNames {
    companion object {
        /**
         * Returns null when there is nothing to repair. A null mrz only means there is no MRZ
         * comparison, so the result is then just the input, uppercased if requested.
         */
        internal fun repairGivenNames(namesToRepair: String?, mrz: Mrz?, uppercaseResult: Boolean): String? {
            return if (!namesToRepair.isNullOrEmpty())
                internalRepairNames(namesToRepair, mrz?.getGivenNames(), uppercaseResult)
            else
                null
        }

        /**
         * Same flow as repairGivenNames, but compares against the MRZ surname field.
         */
        internal fun repairSurname(namesToRepair: String?, mrz: Mrz?, uppercaseResult: Boolean): String? {
            return if (!namesToRepair.isNullOrEmpty())
                internalRepairNames(namesToRepair, mrz?.getSurname(), uppercaseResult)
            else
                null
        }

        /**
         * Passes run in a fixed order, and each takes the previous pass's output as its input, so
         * a word changed for Ä is already changed when the Ö pass sees it. Without MRZ names, or
         * with an empty MRZ field, only the optional uppercasing is applied.
         */
        private fun internalRepairNames(namesToRepair: String, mrzNames: String?, uppercaseResult: Boolean): String {
            var resultNames =
                if (uppercaseResult)
                    namesToRepair.germanUppercaseForString()
                else
                    namesToRepair

            if (!mrzNames.isNullOrEmpty()) {
                val separators = CharacterSet.whitespaceAndNewlineCharacterSet()
                // The MRZ field is split once here; each pass below filters this list down to the
                // words containing its own letter pair.
                val mrzWords = mrzNames.componentsSeparatedByCharactersInSet(separators)

                // Fetched once and handed to every MRZ conversion in the passes below.
                val dictMRZChars = Mrz.standardConversionDictForMRZChars()

                val possibleCharTypes = mutableListOf<IdDocumentGermanCharType>()
                val hasAE = mrzNames.contains("AE")
                val hasOE = mrzNames.contains("OE")
                val hasUE = mrzNames.contains("UE")
                val hasSS = mrzNames.contains("SS")

                // AE is never added as a secondary type, so only OE, UE and SS variants are
                // combined with other letters. This list is shared by all passes and shrinks as
                // later passes remove their own type.
                if (hasOE) possibleCharTypes.add(IdDocumentGermanCharType.OE)
                if (hasUE) possibleCharTypes.add(IdDocumentGermanCharType.UE)
                if (hasSS) possibleCharTypes.add(IdDocumentGermanCharType.SS)

                // There is an MRZ-String, we must also check for special Chars

                if (hasAE) {
                    // Only MRZ words containing the pair can confirm an Ä spelling, so the
                    // candidates are filtered before the pass. The pass removes entries from this
                    // copy as it matches them.
                    val mrzStringsWithChar = mrzWords.filter { it.contains("AE") }.toMutableList()
                    resultNames =
                        repairGermanCharTypeInString(resultNames, IdDocumentGermanCharType.AE, possibleCharTypes, separators, " ", mrzStringsWithChar, dictMRZChars)
                }

                if (hasOE) {
                    // Removing OE before its own pass stops Ö variants from being generated both
                    // as primary and as secondary type. It also means the UE and SS passes no
                    // longer combine their variants with Ö.
                    possibleCharTypes.remove(IdDocumentGermanCharType.OE)
                    val mrzStringsWithChar = mrzWords.filter { it.contains("OE") }.toMutableList()
                    resultNames =
                        repairGermanCharTypeInString(resultNames, IdDocumentGermanCharType.OE, possibleCharTypes, separators, " ", mrzStringsWithChar, dictMRZChars)
                }

                if (hasUE) {
                    // As with OE, UE is removed first, so at most SS remains as a secondary type
                    // for the SS pass.
                    possibleCharTypes.remove(IdDocumentGermanCharType.UE)
                    val mrzStringsWithChar = mrzWords.filter { it.contains("UE") }.toMutableList()
                    resultNames =
                        repairGermanCharTypeInString(resultNames, IdDocumentGermanCharType.UE, possibleCharTypes, separators, " ", mrzStringsWithChar, dictMRZChars)
                }

                if (hasSS) {
                    // SS stays in possibleCharTypes, so the SS pass may also receive SS as a
                    // secondary type.
                    val mrzStringsWithChar = mrzWords.filter { it.contains("SS") }.toMutableList()
                    resultNames =
                        repairGermanCharTypeInString(resultNames, IdDocumentGermanCharType.SS, possibleCharTypes, separators, " ", mrzStringsWithChar, dictMRZChars)
                }
            }

            return resultNames
        }

        private fun String.germanUppercaseForString(): String {
            // Delegates to GermanId2010's documentUppercaseForString. It is used both for the
            // optional result uppercasing and before every MRZ conversion.
            return GermanId2010().documentUppercaseForString(this)
        }

        /**
         * Rebuilds input word by word, joined by finalSeparator. A word is kept unchanged unless
         * it is a candidate for germanCharType and unmatched MRZ words remain. In that case the
         * word's own MRZ form is tried first, then its ordered variants, and finally, for
         * hyphenated words, each dash-separated part through a recursive call. Example: for the
         * word MULLER and the remaining MRZ word MUELLER, MULLER's own MRZ form is not in the
         * list, so variants are tried. MÜLLER is kept if its MRZ form equals MUELLER, and that MRZ
         * word is then removed.
         */
        private fun repairGermanCharTypeInString(
            input: String,
            germanCharType: IdDocumentGermanCharType,
            secondaryTypes: List<IdDocumentGermanCharType>,
            separators: CharacterSet,
            finalSeparator: String,
            mrzStringsWithCharacter: MutableList<String>,
            standardMRZConversionDict: Map<String, String>
        ): String {

            val wordsForString = input.componentsSeparatedByCharactersInSet(separators)
            var resultNames = ""
            for(word in wordsForString) {
                var currentWord = word
                // Once every MRZ word with the pair has been consumed, the remaining words are
                // copied unchanged without building any variants.
                var correctThisString = mrzStringsWithCharacter.size > 0 && isSpecialGermanCharCandidate(currentWord, germanCharType)

                if (correctThisString) {
                    // preprocess to allow finding the MRZ-representation
                    val mrzFormatCurrentWord = mrzFormatForString(currentWord, standardMRZConversionDict)
                    // '<' is turned into a space before this exact lookup; the variant lookups
                    // further down compare the conversion result as it is returned.
                    val preparedMRZString = mrzFormatCurrentWord?.replace("<", " ")

                    if (preparedMRZString.isNullOrEmpty()) {
                        // no MRZ-representation available, the word is kept as it is
                        resultNames = addNameToNames(currentWord, resultNames, finalSeparator)
                        continue
                    }

                    // An exact match means the OCR word already has the MRZ spelling. The word is
                    // kept and its MRZ word consumed, so a later duplicate word cannot claim the
                    // same entry.
                    val indexOfMRZExact = mrzStringsWithCharacter.indexOf(preparedMRZString)
                    if(indexOfMRZExact >= 0) {
                        // the string is exactly the MRZ-String, no special treatment necessary
                        correctThisString = false
                        mrzStringsWithCharacter.removeAt(indexOfMRZExact)
                        resultNames = addNameToNames(currentWord, resultNames, finalSeparator)
                    }
                    else {
                        // try to correct the name once using possible and ordered versions
                        val possibleSpecialGermanCharVersionsForCurrentWord : List<String>? = when(germanCharType) {
                            IdDocumentGermanCharType.AE -> possibleAndOrderedNew_AE_VersionsforString(currentWord, secondaryTypes)
                            IdDocumentGermanCharType.OE -> possibleAndOrderedNew_OE_VersionsforString(currentWord, secondaryTypes)
                            IdDocumentGermanCharType.UE -> possibleAndOrderedNew_UE_VersionsforString(currentWord, secondaryTypes)
                            IdDocumentGermanCharType.SS -> possibleAndOrderedNew_SS_VersionsforString(currentWord, secondaryTypes)
                            else -> null
                        }

                        if(possibleSpecialGermanCharVersionsForCurrentWord != null) {
                            // All single-letter replacements come before multi-letter ones, and
                            // the first variant whose MRZ form is still in the list wins. A null
                            // list, meaning the word has no replaceable letter, skips this loop.
                            for (preparedAndPossibleVersionsForCurrentWord in possibleSpecialGermanCharVersionsForCurrentWord) {
                                val mrzFormatPossibleVersion = mrzFormatForString(preparedAndPossibleVersionsForCurrentWord, standardMRZConversionDict)
                                val indexOfMRZPossibleVersion = mrzStringsWithCharacter.indexOf(mrzFormatPossibleVersion)

                                if (indexOfMRZPossibleVersion >= 0) {
                                    currentWord = preparedAndPossibleVersionsForCurrentWord
                                    correctThisString = false
                                    mrzStringsWithCharacter.removeAt(indexOfMRZPossibleVersion)
                                    resultNames = addNameToNames(currentWord, resultNames, finalSeparator)
                                    break
                                }
                            }
                        }

                        if (correctThisString) {
                            // no version matched exactly
                            // we can still try to find matching partials when the name has subnames separated e.g. by dash
                            if(currentWord.contains("-")) {
                                // The recursion splits on the three dash characters and rejoins
                                // with '-'. It shares the same mutable MRZ list, so each part of a
                                // double name can match its own MRZ word. Any other dash character
                                // in the word comes back as '-'.
                                currentWord = repairGermanCharTypeInString(currentWord, germanCharType, secondaryTypes, CharacterSet("-–—"), "-", mrzStringsWithCharacter, standardMRZConversionDict)
                            }


                            // Reached when no whole-word version matched; the word is kept,
                            // possibly with its dash-separated parts repaired.
                            resultNames = addNameToNames(currentWord, resultNames, finalSeparator)
                        }
                    }
                }  else {
                    // no char-specific repair necessary
                    resultNames = addNameToNames(currentWord, resultNames, finalSeparator)
                }
            }

            return resultNames
        }

        /**
         * A cheap pre-check, so variant generation only runs for words holding a letter that could
         * stand for the umlaut. For SS, only uppercase B, G and D and the digit 0 count, which are
         * the same characters the SS generator replaces.
         */
        private fun isSpecialGermanCharCandidate(namePart : String, charType: IdDocumentGermanCharType):Boolean {
            return when(charType) {
                IdDocumentGermanCharType.AE -> (namePart.contains("A") || namePart.contains("a"))
                IdDocumentGermanCharType.OE -> (namePart.contains("O") || namePart.contains("o"))
                IdDocumentGermanCharType.UE -> (namePart.contains("U") || namePart.contains("u"))
                IdDocumentGermanCharType.SS -> (namePart.contains("B") || namePart.contains("G") || namePart.contains("0") || namePart.contains("D"))
                else -> false
            }
        }

        private fun mrzFormatForString(input:String, standardMRZConversionDict: Map<String, String>): String? {
            // Uppercases first because the conversion routine is named for uppercased input. It
            // may return null, which the callers treat as having no MRZ form.
            val ucFormatForString = input.germanUppercaseForString()
            return Mrz.convertUppercasedStringToMRZString(ucFormatForString, standardMRZConversionDict)
        }

        private fun addNameToNames(nextName: String, names: String, finalSeparator: String) : String {
            // Empty names are skipped and the separator only goes between names. So
            // addNameToNames("B", "A", " ") gives "A B", and addNameToNames("B", "", " ") gives
            // "B".
            if (nextName.length <= 0)
                return names

            val sep = if (names.isEmpty()) {
                ""
            } else {
                finalSeparator
            }

            return names.plus(sep).plus(nextName)
        }

        /**
         * Extends existingVersions in place with variants of the other letter types. For each
         * secondary type, every current version is expanded with that type's generator, which is
         * given the remaining types so combinations nest further. New versions are gathered
         * separately and appended only after the inner loop, because adding to existingVersions
         * while iterating it would throw ConcurrentModificationException. The next type then
         * iterates over the enlarged list.
         */
        private fun addOtherPossibleGermanCharsToWords(existingVersions: MutableList<String>, secondaryTypes: List<IdDocumentGermanCharType>) {
            if(secondaryTypes.size > 0) {
                for(charType in secondaryTypes) {
                    val newPossibleVersionsByCharType = mutableListOf<String>()
                    for(versionWithoutGermanChar in existingVersions) {
                        val furtherSecondaryTypes = secondaryTypes.toMutableList()
                        furtherSecondaryTypes.remove(charType)
                        val possibleAndOrderedNewVersions : List<String>? = when(charType) {
                            IdDocumentGermanCharType.AE -> possibleAndOrderedNew_AE_VersionsforString(versionWithoutGermanChar, furtherSecondaryTypes)
                            IdDocumentGermanCharType.OE -> possibleAndOrderedNew_OE_VersionsforString(versionWithoutGermanChar, furtherSecondaryTypes)
                            IdDocumentGermanCharType.UE -> possibleAndOrderedNew_UE_VersionsforString(versionWithoutGermanChar, furtherSecondaryTypes)
                            IdDocumentGermanCharType.SS -> possibleAndOrderedNew_SS_VersionsforString(versionWithoutGermanChar, furtherSecondaryTypes)
                            else -> null
                        }

                        if(possibleAndOrderedNewVersions != null) {
                            for(newVersion in possibleAndOrderedNewVersions) {
                                if(!newPossibleVersionsByCharType.contains(newVersion)) {
                                    newPossibleVersionsByCharType.add(newVersion)
                                }
                            }
                        }

                    }

                    // add the new found versions
                    for(newVersion in newPossibleVersionsByCharType) {
                        // Duplicates are skipped, so earlier versions, which have fewer changes,
                        // keep their place ahead of later ones.
                        if(!existingVersions.contains(newVersion)) {
                            existingVersions.add(newVersion)
                        }
                    }

                }
            }
        }

        /**
         * Returns every spelling with one or more A or a replaced by Ä or ä, or null if the input
         * has neither. Example: "Maas" first gives Mäas and Maäs, then Määs from the recursive
         * enrichment, with the duplicate Määs dropped. The recursion ends because each level
         * replaces one more letter. The resulting order is single replacements, then multiple
         * ones, then combinations with secondary types.
         */
        private fun possibleAndOrderedNew_AE_VersionsforString(input:String, secondaryTypes: List<IdDocumentGermanCharType>?) : List<String>? {
            val resultVersions = mutableListOf<String>()

            for (i in 0 until input.length) {
                when(input[i]) {
                    'A' -> {
                        resultVersions.add(input.replaceRange(i, i+1, "Ä").toString())
                    }
                    'a' -> {
                        resultVersions.add(input.replaceRange(i, i+1, "ä").toString())
                    }
                }
            }

            if (resultVersions.size > 0) {
                // Iterates a snapshot because new versions are appended to resultVersions inside
                // the loop. Passing null as secondary types keeps the recursion to this letter
                // only.
                for (onTheFlyVersion in resultVersions.toList()) {

                    // add in the AE version of each string found (AE can only be replaced by one char)
                    val enrichedVersionForCurrentOnTheFlyVersion = possibleAndOrderedNew_AE_VersionsforString(onTheFlyVersion, null)
                    if (enrichedVersionForCurrentOnTheFlyVersion != null) {
                        for (possibleVersion in enrichedVersionForCurrentOnTheFlyVersion) {
                            if (!resultVersions.contains(possibleVersion)) {
                                resultVersions.add(possibleVersion)
                            }
                        }
                    }

                }

                // add the other Versions which might have been "repaired" using the current German char type
                if(secondaryTypes != null && !secondaryTypes.isEmpty()) {
                    addOtherPossibleGermanCharsToWords(resultVersions, secondaryTypes)
                }

                return resultVersions

            }
            else
                return null
        }

        /**
         * Same scheme as the AE generator, replacing O or o by Ö or ö.
         */
        private fun possibleAndOrderedNew_OE_VersionsforString(input:String, secondaryTypes: List<IdDocumentGermanCharType>?) : List<String>? {
            val resultVersions = mutableListOf<String>()

            for (i in 0 until input.length) {
                when(input[i]) {
                    'O' -> {
                        resultVersions.add(input.replaceRange(i, i+1, "Ö").toString())
                    }
                    'o' -> {
                        resultVersions.add(input.replaceRange(i, i+1, "ö").toString())
                    }
                }
            }

            if (resultVersions.size > 0) {
                for (onTheFlyVersion in resultVersions.toList()) {

                    // add in the OE version of each string found (OE can only be replaced by one char)
                    val enrichedVersionForCurrentOnTheFlyVersion = possibleAndOrderedNew_OE_VersionsforString(onTheFlyVersion, null)
                    if (enrichedVersionForCurrentOnTheFlyVersion != null) {
                        for (possibleVersion in enrichedVersionForCurrentOnTheFlyVersion) {
                            if (!resultVersions.contains(possibleVersion)) {
                                resultVersions.add(possibleVersion)
                            }
                        }
                    }

                }
                // add the other Versions which might have been "repaired" using the current German char type
                if(secondaryTypes != null && !secondaryTypes.isEmpty()) {
                    addOtherPossibleGermanCharsToWords(resultVersions, secondaryTypes)
                }
                return resultVersions
            }
            else
                return null
        }

        /**
         * Same scheme, replacing U or u by Ü or ü.
         */
        private fun possibleAndOrderedNew_UE_VersionsforString(input:String, secondaryTypes: List<IdDocumentGermanCharType>?) : List<String>? {
            val resultVersions = mutableListOf<String>()

            for (i in 0 until input.length) {
                when(input[i]) {
                    'U' -> {
                        resultVersions.add(input.replaceRange(i, i+1, "Ü").toString())
                    }
                    'u' -> {
                        resultVersions.add(input.replaceRange(i, i+1, "ü").toString())
                    }
                }
            }

            if (resultVersions.size > 0) {
                for (onTheFlyVersion in resultVersions.toList()) {

                    // add in the UE version of each string found (UE can only be replaced by one char)
                    val enrichedVersionForCurrentOnTheFlyVersion = possibleAndOrderedNew_UE_VersionsforString(onTheFlyVersion, null)
                    if (enrichedVersionForCurrentOnTheFlyVersion != null) {
                        for (possibleVersion in enrichedVersionForCurrentOnTheFlyVersion) {
                            if (!resultVersions.contains(possibleVersion)) {
                                resultVersions.add(possibleVersion)
                            }
                        }
                    }

                }
                // add the other Versions which might have been "repaired" using the current German char type
                if(secondaryTypes != null && !secondaryTypes.isEmpty()) {
                    addOtherPossibleGermanCharsToWords(resultVersions, secondaryTypes)
                }
                return resultVersions
            }
            else
                return null
        }

        /**
         * Same scheme, but each of B, G, 0 and D may become ß, and lowercase letters are never
         * touched. For example, BGD first yields ßGD, BßD and BGß, followed by the multi-ß
         * combinations.
         */
        private fun possibleAndOrderedNew_SS_VersionsforString(input:String, secondaryTypes: List<IdDocumentGermanCharType>?) : List<String>? {
            // For SS it's more difficult, because there might be much more confused Characters
            //  This also gives a list, because there might be more than one SS to find
            // We assume on input a version already fully uppercased

            val resultVersions = mutableListOf<String>()

            // find all B, G, 0 and D which are possible candidates
            for (i in 0 until input.length) {
                when(input[i]) {
                    'B', 'G', '0', 'D' -> {
                        resultVersions.add(input.replaceRange(i, i+1, "ß").toString())
                    }
                }
            }

            if (resultVersions.size > 0) {
                for (onTheFlyVersion in resultVersions.toList()) {

                    // add in the SS version of each string found
                    //  (there can be many SS, especiallywhen there were previously more than one candidate char replaced
                    val enrichedVersionForCurrentOnTheFlyVersion = possibleAndOrderedNew_SS_VersionsforString(onTheFlyVersion, null)
                    if (enrichedVersionForCurrentOnTheFlyVersion != null) {
                        for (possibleVersion in enrichedVersionForCurrentOnTheFlyVersion) {
                            if (!resultVersions.contains(possibleVersion)) {
                                resultVersions.add(possibleVersion)
                            }
                        }
                    }

                }
                // add the other Versions which might have been "repaired" using the current German char type
                if(secondaryTypes != null && !secondaryTypes.isEmpty()) {
                    addOtherPossibleGermanCharsToWords(resultVersions, secondaryTypes)
                }
                return resultVersions
            }
            else
                return null
        }

    }
}
