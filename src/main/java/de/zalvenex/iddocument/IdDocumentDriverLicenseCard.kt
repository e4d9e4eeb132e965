package de.zalvenex.iddocument

/**
 * Marks the driving-licence card templates.
 */
interface IdDocumentDriverLicenseCard
