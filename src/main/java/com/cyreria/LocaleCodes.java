package com.cyreria;

/**
 * Two-letter language codes of the locales the pack knows; detectLocale returns an index into
 * them. Czech is "cz".
 */
public interface LocaleCodes {
  /**
   * Order matters: the index detectLocale returns selects from this array.
   */
  String[] codes = {"en", "de", "fr", "it", "es", "pt", "nl", "pl", "cz"};
}
