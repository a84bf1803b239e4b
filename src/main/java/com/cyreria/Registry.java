package com.cyreria;

import java.util.Hashtable;

/**
 * Global key/value store shared between modules, cleared before a scene starts.
 */
public class Registry extends Hashtable {
  private static Registry instance;

  /**
   * Synchronized so that threads asking at the same time share one instance.
   */
  public static synchronized Registry getInstance() {
    if (instance == null) {
      instance = new Registry();
    }
    return instance;
  }
}
