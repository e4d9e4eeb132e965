package de.valvidex.core.data;

import java.util.Locale;

import de.valvidex.render.R;

/**
 * A country of the phone-number picker: ISO code, international dial prefix ("+49"), English
 * name and flag. All flags share one placeholder image.
 */
public class Country {

    /**
     * ISO code and dial code without "+", in the order the picker lists them.
     */
    private static final String DIAL_CODES =
            "AF93 AL355 DZ213 AD376 AO244 AR54 AM374 AU61 AT43 AZ994 BH973 BD880 BY375 BE32 BZ501 BJ229 BT975 "
            + "BO591 BA387 BW267 BR55 BN673 BG359 BF226 BI257 KH855 CM237 CA1 CV238 CF236 TD235 CL56 CN86 CO57 "
            + "KM269 CG242 CD243 CR506 CI225 HR385 CU53 CY357 CZ420 DK45 DJ253 DO1 EC593 EG20 SV503 GQ240 ER291 "
            + "EE372 SZ268 ET251 FJ679 FI358 FR33 GA241 GM220 GE995 DE49 GH233 GR30 GT502 GN224 GW245 GY592 "
            + "HT509 HN504 HK852 HU36 IS354 IN91 ID62 IR98 IQ964 IE353 IL972 IT39 JM1 JP81 JO962 KZ7 KE254 "
            + "KW965 KG996 LA856 LV371 LB961 LS266 LR231 LY218 LI423 LT370 LU352 MO853 MG261 MW265 MY60 MV960 "
            + "ML223 MT356 MR222 MU230 MX52 MD373 MC377 MN976 ME382 MA212 MZ258 MM95 NA264 NP977 NL31 NZ64 "
            + "NI505 NE227 NG234 KP850 MK389 NO47 OM968 PK92 PA507 PG675 PY595 PE51 PH63 PL48 PT351 QA974 "
            + "RO40 RU7 RW250 SA966 SN221 RS381 SC248 SL232 SG65 SK421 SI386 SO252 ZA27 KR82 SS211 ES34 LK94 "
            + "SD249 SR597 SE46 CH41 SY963 TW886 TJ992 TZ255 TH66 TG228 TT1 TN216 TR90 TM993 UG256 UA380 "
            + "AE971 GB44 US1 UY598 UZ998 VE58 VN84 YE967 ZM260 ZW263";

    private static Country[] all;

    public final String isoCode;
    public final String dialCode;
    public final String name;
    public final int flagResId;

    public Country(String isoCode, String dialCode, String name, int flagResId) {
        this.isoCode = isoCode;
        this.dialCode = dialCode;
        this.name = name;
        this.flagResId = flagResId;
    }

    public static synchronized Country[] getAll() {
        if (all == null) {
            String[] entries = DIAL_CODES.split(" ");
            all = new Country[entries.length];
            for (int i = 0; i < entries.length; i++) {
                String iso = entries[i].substring(0, 2);
                all[i] = new Country(iso, "+" + entries[i].substring(2),
                        new Locale("", iso).getDisplayCountry(Locale.ENGLISH), getFlagResource(iso));
            }
        }
        return all;
    }

    public static int getFlagResource(String isoCode) {
        return R.drawable.idnow_flag_placeholder;
    }

    /**
     * The longest dial code the number starts with ("+4917012345" gives "+49"), or "" for a null
     * or unmatched number.
     */
    public static String extractDialPrefix(String phoneNumber) {
        String prefix = "";
        if (phoneNumber == null) {
            return prefix;
        }
        for (Country country : getAll()) {
            if (phoneNumber.startsWith(country.dialCode) && country.dialCode.length() > prefix.length()) {
                prefix = country.dialCode;
            }
        }
        return prefix;
    }

    /**
     * Index in getAll() of the first country with this dial code; 0 when there is none.
     */
    public static int findCountryIndex(String dialCode) {
        Country[] countries = getAll();
        for (int i = 0; i < countries.length; i++) {
            if (countries[i].dialCode.equals(dialCode)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
