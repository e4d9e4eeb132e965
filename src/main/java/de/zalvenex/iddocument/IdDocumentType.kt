package de.zalvenex.iddocument

/**
 * The concrete document templates: kind (document code), issuing country, model year. UNKNOWN is a
 * template not yet specialised.
 */
enum class IdDocumentType {
    UNKNOWN,
    ID_D_2001,
    ID_D_2010,
    AR_D_2011,
    AR_D_2019,
    AS_D_2011,
    AS_D_2019,
    AF_D_2011,
    AF_D_2019,
    P_D_2007,
    P_D_2017,
    PD_D_2007,
    PD_D_2017,
    PO_D_2007,
    PO_D_2017,
    PT_D_2007,
    PT_D_2017,
    DL_A_2013
}
