package com.cyreria;

/**
 * What the preloader and the modules call back on the midlet.
 */
public interface Callback {
  /**
   * Preloader calls this with a null module name, null args and no cleanup.
   */
  boolean startModule(String moduleName, Object[] args, boolean cleanup);
}
