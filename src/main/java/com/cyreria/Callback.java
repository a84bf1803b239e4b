package com.cyreria;

/**
 * What the preloader and the modules call back on the midlet.
 */
public interface Callback {
  boolean startModule(String moduleName, Object[] args, boolean cleanup);

  void loadScene(String filename);

  Class resolveClass(String key, int phase);

  String getGameProperty(String name, int moduleId);

  String getAppSetting(String settingName);

  void quit();
}
