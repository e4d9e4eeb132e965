package de.valvidex.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class that configures localization and provides centralized access to localized strings.
 */
public final class LocalizedStrings {

  /** supported languages */
  public static final String[] SUPPORTED_LANGUAGES = new String[]{
      "en",
      "de",
      "fr",
      "it",
      "es",
      "pt"
  };


  /** localization overrides */
  private static Map<String, String> overrides = new HashMap<>();

  /**
   * Returns the key of a generic capture message.
   *
   * @param layoutId the id of the layout that warrants a specific message.
   */
  public static String getMessageKey(String layoutId) {
    // For example, a layoutId of "passport" gives
    // "idnow.platform.documentcapture.v2.passport.capture.message".
    return "idnow.platform.documentcapture.v2." + layoutId + ".capture.message";
  }

  /**
   * Returns the key of a generic capture hint.
   *
   * @param layoutId the id of the layout that warrants a specific message.
   */
  public static String getHintKey(String layoutId) {
    return "idnow.platform.documentcapture.v2." + layoutId + ".capture.hint";
  }

  /**
   * Returns the key of a generic header.
   *
   * @param layoutId the id of the layout that warrants a specific message.
   */
  public static String getHeaderKey(String layoutId) {
    return "idnow.platform.documentcapture.v2." + layoutId + ".userInput.header";
  }

  /**
   * Returns the override for a localization key, or its default value if no override exists.
   * The default value is simply the content that comes after the last period (point) character in the key.
   *
   * @param key key of translation;
   */
  public static String getLocalizedString(String key) {
    // The default is the text after the last period: "a.b.capture.hint" gives "hint". A key with
    // no period is returned whole, since lastIndexOf returns -1.
    if (key == null) return "";

    // A key mapped to null in the overrides returns null rather than the default.
    if (overrides != null && !overrides.isEmpty() && overrides.containsKey(key))
      return overrides.get(key);

    return key.substring(key.lastIndexOf(".") + 1);
  }

  /**
   * Returns the localized string value based on the key. If an override value exists for the specified key, that is returned.
   * Otherwise, returns the default value.
   *
   * @param key          key of translation;
   * @param defaultValue preferred default of translation;
   */
  public static String getLocalizedStringOrDefault(String key, String defaultValue) {
    // A null key falls through to defaultValue unless the overrides map contains null as a key.
    if (overrides != null && !overrides.isEmpty() && overrides.containsKey(key))
      return overrides.get(key);

    return defaultValue;
  }

  /** sets the localization overrides */
  public static void setOverrides(Map<String, String> overrides) {
    // The map is stored by reference, so later changes to it take effect. Passing null disables
    // all overrides.
    LocalizedStrings.overrides = overrides;
  }
}
