package com.cyreria.util;

import com.cyreria.GameMidlet;

/**
 * The per-game application properties: key "K" of game n is the JAD key "Gamen-K".
 */
public final class AppProperties {
  /**
   * phase is the 1-based game number, so key "K" with phase 2 reads "Game2-K".
   */
  public static String getProperty(String key, int phase) {
    return GameMidlet.instance.getGameProperty(key, phase);
  }
}
