package com.cyreria;

/**
 * One step of the wrapper's module chain.
 */
public interface Module {
  void start(Object[] args);

  void release();

  /**
   * A class name; j returns its panel's full name, com.cyreria.f.
   */
  String getPanelId();

  boolean usesSettingsPanel();

  boolean usesPausePanel();

  boolean hasGenericScreens();

  Object getValue(byte key);

  String getSetting(String name);
}
