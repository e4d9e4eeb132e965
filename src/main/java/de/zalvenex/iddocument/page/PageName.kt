/*
 * Names of the sides and pages a template can have; pageForPageName finds a page by them.
 */
package de.zalvenex.iddocument.page

enum class PageName { FRONT, BACK, PAGE1, PAGE2, COVER_FRONT, COVER_BACK, PERSON_DATA_FRONT, PERSON_DATA_BACK }
