/*
 * Holds one field of an identity document: its name, where it appears on document pages, text
 * length bounds and which kinds of content it carries. The companion factories build a field with
 * exactly one position and then set all four type flags inside `also`. Further positions can be
 * appended later with `addPosition`, and `pages` reports the distinct pages those positions lie
 * on.
 */
package de.zalvenex.iddocument.field

import de.zalvenex.iddocument.Rect
import de.zalvenex.iddocument.page.Page
import de.zalvenex.iddocument.page.PageImpl

/**
 * Being a data class, equality, hashCode and copy use only the constructor properties, so the type
 * flags declared in the body are ignored when comparing fields.
 */
data class FieldImpl(
  override val name: FieldName,
  var positions: MutableList<FieldPosition>,
  override val minTextLength: Int,
  override val maxTextLength: Int,
  override val isMultilineText: Boolean = true
) : Field {

  /**
   * Defaults mark a field as text plus image; each factory overwrites all four flags explicitly.
   */
  override var isTextType: Boolean = true
  override var isImageType: Boolean = true
  override var isDateType: Boolean = false
  override var isNumberType: Boolean = false

  /**
   * Appends to the same list object held in `positions`, so the field gains another place on a
   * page, and returns the new position for the caller to keep.
   */
  fun addPosition(page: PageImpl, regionRect: Rect): FieldPosition {
    val position = FieldPosition(page, regionRect)
    positions.add(position)
    return position
  }

  /**
   * This `when` is an expression with no `else` branch, so the compiler requires a branch for
   * every `FieldName` value, and any new name must get a German label here.
   */
  override fun localizedName() = when (name) {
    FieldName.ID_NUMBER -> "Ausweisnummer"
    FieldName.ID_NUMBER_WITH_CHECK_DIGIT -> "Ausweisnummer mit Prüfziffer"
    FieldName.MRZ -> "MRZ"
    FieldName.SURNAME -> "Nachname"
    FieldName.GIVEN_NAMES -> "Vornamen"
    FieldName.DATE_OF_ISSUE -> "Ausstellungsdatum/Gültig ab"
    FieldName.DATE_OF_EXPIRY -> "Gültig bis"
    FieldName.DATE_OF_BIRTH -> "Geburtstag"
    FieldName.PLACE_OF_BIRTH -> "Geburtsort"
    FieldName.NATIONALITY -> "Staatsangehörigkeit"
    FieldName.NATIONALITY_CODE -> "Staatsangehörigkeit (Code)"
    FieldName.SEX -> "Geschlecht"
    FieldName.AUTHORITY -> "Ausstellende Behörde"
    FieldName.CAN -> "CAN"
    FieldName.BIRTH_NAME -> "Geburtsname"
    FieldName.ADDRESS -> "Anschrift"
    FieldName.COMMENT -> "Kommentare"
    FieldName.HEIGHT_IN_CM -> "Größe in cm"
    FieldName.COLOR_OF_EYES -> "Augenfarbe"
    FieldName.PSEUDONYM -> "Ordens- oder Künstlername"
    FieldName.TYPE_RESIDENCE_PERMIT -> "Art des Titels"
    FieldName.RESIDENCE -> "Wohnort"
    FieldName.IMAGE_OF_PERSON -> "Passbild"
    FieldName.SIGNATURE_OF_BEARER -> "Unterschrift"
  }

  /**
   * Folding into a set merges pages shared by several positions: two positions on one page give a
   * one-element set, and no positions give an empty set.
   */
  override fun pages(): Set<Page> =
    positions.fold(mutableSetOf<Page>()) { set, pos ->
      set.add(pos.page)
      set
    }.toSet()

  companion object {
    // Image-only fields carry no text, so both length bounds are zero and multiline is off.
    fun createImageField(name: FieldName, page: PageImpl, regionRect: Rect) =
      FieldImpl(
        name,
        mutableListOf(FieldPosition(page, regionRect)),
        minTextLength = 0,
        maxTextLength = 0,
        isMultilineText = false
      ).also {
        it.isTextType = false
        it.isImageType = true
        it.isDateType = false
        it.isNumberType = false
      }

    fun createTextImageField(
      name: FieldName,
      page: PageImpl,
      regionRect: Rect,
      dataRegionRect: Rect? = null,
      minTextLength: Int,
      maxTextLength: Int,
      isMultilineText: Boolean = true,
    ) =
      FieldImpl(
        name,
        mutableListOf(FieldPosition(page, regionRect, dataRegionRect)),
        minTextLength,
        maxTextLength,
        isMultilineText
      ).also {
        it.isTextType = true
        it.isImageType = true
        it.isDateType = false
        it.isNumberType = false
      }

    // Same as the text-image factory except that the date flag is set.
    fun createDateTextImageField(
      name: FieldName,
      page: PageImpl,
      regionRect: Rect,
      dataRegionRect: Rect? = null,
      minTextLength: Int,
      maxTextLength: Int,
      isMultilineText: Boolean = true,
    ) =
      FieldImpl(
        name,
        mutableListOf(FieldPosition(page, regionRect, dataRegionRect)),
        minTextLength,
        maxTextLength,
        isMultilineText
      ).also {
        it.isTextType = true
        it.isImageType = true
        it.isDateType = true
        it.isNumberType = false
      }

    // Same as the text-image factory except that the number flag is set.
    fun createNumberTextImageField(
      name: FieldName,
      page: PageImpl,
      regionRect: Rect,
      dataRegionRect: Rect? = null,
      minTextLength: Int,
      maxTextLength: Int,
      isMultilineText: Boolean = true,
    ) =
      FieldImpl(
        name,
        mutableListOf(FieldPosition(page, regionRect, dataRegionRect)),
        minTextLength,
        maxTextLength,
        isMultilineText
      ).also {
        it.isTextType = true
        it.isImageType = true
        it.isDateType = false
        it.isNumberType = true
      }

  }
}
