package com.cyreria;

import java.util.Hashtable;

/**
 * Per-run state the modules share until a scene starts.
 */
public class Session extends Hashtable {
  /**
   * Empties the shared map; the same object can be filled again afterwards.
   */
  public void close() {
    clear();
  }
}
