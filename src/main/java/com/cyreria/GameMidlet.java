/*
 * Serves as the MIDlet entry point and central coordinator. It creates game modules by class name
 * through reflection, caches up to ten of them in a Hashtable, and walks a fixed sequence of
 * module names whenever startModule gets a null name. activateModule releases the previous module,
 * builds the pause and settings panels on demand, switches to the panel the new module asks for
 * and then starts it. loadScene tears most of that down (panels, session, registry and every
 * cached module except com.cyreria.j) before it creates and starts a Scene. unloadScene clears the
 * started flag so another scene can load. Around this the class offers single-record RMS string
 * storage, JAD property lookups, locale detection, resource loading and class lookup by key and
 * phase.
 */
package com.cyreria;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class GameMidlet extends MIDlet implements LocaleCodes, Callback {

  // Static member holding ourselves for accessibility
  public static GameMidlet instance;
  /**
   * Recreated by activateModule when null, because both destroyApp and loadScene drop it.
   */
  public com.cyreria.Session session;
  /**
   * Cleared by activateModule the first time a module with generic screens starts, and reported by
   * isFirstRunActive.
   */
  private boolean firstRun = true;

  // Record store name parts
  private final String storePrefix = "SRS";
  /**
   * Joined with storePrefix, a dot and the last segment of a storage key to name each record store
   * used by readStoredString and writeStoredString.
   */
  private final int storeKey = 39738;

  private final byte mode = 1;
  /**
   * Created by loadScene and cleared by unloadScene; the lifecycle callbacks and the notify
   * methods forward to it only while it is set.
   */
  private Scene scene;

  // Loaded modules by class name
  private Hashtable modules;
  /**
   * Cap on cached modules; once it is reached, instantiateModule returns null for any name that is
   * not already cached.
   */
  private final byte maxModules = 10;
  // Current module in play
  private Module currentModule;
  // Class name of the current module
  private String currentName;
  // Index of the next module in moduleNames
  private int moduleIndex = 0;

  /**
   * Walked in order by nextModule. A repeated name such as com.cyreria.n gets the cached instance
   * again while it is still in modules. The entry com.cyreria.j is the marker searched for by
   * skipToMarker and hasPassedMarker.
   */
  public final String[] moduleNames = {
    "com.cyreria.r",
    "com.cyreria.w",
    "com.cyreria.t",
    "com.cyreria.n",
    "com.cyreria.n",
    "com.cyreria.o",
    "com.cyreria.p",
    "com.cyreria.q",
    "com.cyreria.v",
    "com.cyreria.bm",
    "com.cyreria.ex",
    "com.cyreria.j",
    "com.cyreria.n",
    "com.cyreria.p"
  };
  // Currently active panel
  public Panel activePanel;
  /**
   * Built on demand by activateModule when a module asks for it, then disposed and cleared by
   * loadScene.
   */
  private Panel pausePanel;
  private Panel settingsPanel;
  // Indicates that the scene has been started
  public volatile boolean started = false;

  // JAD property that forces a locale regardless of the one detected
  private String localeKey = "Skinner-Force-Locale";
  // The java system property associated with region/language codes
  private String localeProperty = "microedition.locale";
  // The value that requests for auto-detection of the host/platform locale
  private String autoLocalePrefix = "auto-";
  /**
   * A forced locale equal to this value makes detectLocale skip all matching and return -1.
   */
  private String menuLocale = "menu";

  // Skinner modes - used to customize the behaviour of the application
  private final String wapMode = "wap", wapStaticMode = "wapstatic", staticMode = "static", offMode = "off";
  /**
   * JAD property read by getSkinnerMode.
   */
  private final String skinnerKey = "Skinner_MG_Impl";

  /**
   * Publishes this object through the static instance first, so code run by the preloader thread
   * started below can reach the MIDlet through it.
   */
  public GameMidlet() {
    instance = this;
    session = new com.cyreria.Session();
    modules = new Hashtable();
    // Start the background preloader
    new Thread(new com.cyreria.Preloader(this)).start();
  }

  /**
   * Returns null when the class is missing, cannot be instantiated or is inaccessible; switchPanel
   * skips null panels.
   */
  private Panel createPanel(String className) {
    Panel p = null;
    try {
      p = (Panel) Class.forName(className).newInstance();
    } catch (ClassNotFoundException ex) {
    } catch (InstantiationException ex) {
    } catch (IllegalAccessException ex) {
    }
    return p;
  }

  /**
   * Lifecycle calls are forwarded only after loadScene has marked the scene started, so a scene is
   * started only once its setup is complete.
   */
  public void startApp() {
    if (started && scene != null)
    {
      scene.start();
    }
  }

  public void pauseApp() {
    if (started && scene != null)
    {
      scene.pause();
    }
  }

  /**
   * Only drops references; if a module is started afterwards, activateModule builds a new session.
   */
  public void destroyApp(boolean unconditional) {
    settingsPanel = null;
    pausePanel = null;
    session = null;
  }

  /**
   * Tries names from moduleIndex onward until one loads or the list ends, advancing the index once
   * per attempt. Example: at index 0, if com.cyreria.r fails and com.cyreria.w loads, the index
   * ends at 2. The result is null only when every remaining name failed.
   */
  private Module nextModule() {
    Module m = null;
    if (moduleIndex >= moduleNames.length) {
      return null;
    }
    while ((m = instantiateModule(moduleNames[moduleIndex++])) == null && moduleIndex < moduleNames.length) {
    }
    return m;
  }

  /**
   * Moves moduleIndex to just after the first "com.cyreria.j" at or beyond the current index; with
   * none left, the index is unchanged.
   */
  private void skipToMarker() {
    // Example: with moduleIndex at 3, the marker is found at index 11 and moduleIndex becomes 12,
    // so the next sequential modules are com.cyreria.n and then com.cyreria.p.
    for (int i = moduleIndex; i < moduleNames.length; i++) {
      String name = moduleNames[i];
      if (name.equals("com.cyreria.j")) {
        moduleIndex = i + 1;
        break;
      }
    }
  }

  /**
   * True once any "com.cyreria.j" entry lies before moduleIndex, meaning that entry has already been
   * handed out.
   */
  public boolean hasPassedMarker() {
    // Example: with moduleIndex at 12, the loop reaches index 11, which holds the marker, so the
    // result is true; at 11 or below it is false.
    for (int i = 0; i < moduleIndex && i < moduleNames.length; i++) {
      String name = moduleNames[i];
      if (name.equals("com.cyreria.j")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Unlike startModule, this only fetches or creates the module; the module is neither made
   * current nor started.
   */
  public Module loadModule(String moduleName, boolean unloadAssets) {
    if (unloadAssets) {
      unloadScene();
    }
    return instantiateModule(moduleName);
  }

  public Module instantiateModule(String className) {
    try {
      // The cache is checked first, so a module that is already loaded is returned even when the
      // cache is full.
      Module module = (Module) modules.get(className);
      if (module != null) {
        return module;
      }
      if (modules.size() == maxModules) {
        return null;
      }
      // Needs an accessible no-argument constructor; any failure here lands in the generic catch
      // below and yields null.
      Object o = Class.forName(className).newInstance();
      // Objects that are not a Module are neither returned nor cached.
      if (!(o instanceof Module)) {
        return null;
      }
      module = (Module) o;
      modules.put(className, module);
      return module;
    } catch (ClassNotFoundException ex1) {
      return null;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public void logModules() {
    // Builds a single line such as "Modules:" followed by each cached module's toString and a
    // space, in Hashtable order.
    StringBuffer buffy = new StringBuffer("Modules:");
    Enumeration en = modules.keys();
    while (en.hasMoreElements()) {
      Object o = modules.get(en.nextElement());
      buffy.append(o).append(" ");
    }
    log(buffy.toString(), "CoreMIDlet");
  }

  public Display getDisplay() {
    // Goes through the static instance, so any object can reach the display once the constructor
    // has run.
    return Display.getDisplay(instance);
  }

  /**
   * Returns the current displayable, or null when the active panel is showing.
   */
  public javax.microedition.lcdui.Displayable getCurrentDisplayable() {
    // Lets callers tell a panel screen apart from other displayables; once showDisplayable has
    // cleared activePanel, whatever is current is returned.
    javax.microedition.lcdui.Displayable current = getDisplay().getCurrent();
    if (activePanel != null && current == activePanel.getDisplayable()) {
      return null;
    }
    return current;
  }

  public void showDisplayable(javax.microedition.lcdui.Displayable disp) {
    if (disp == null) {
      return;
    }
    // Clearing activePanel means the panel is no longer treated as showing after the switch.
    activePanel = null;
    // Collects garbage and waits 200 ms before the switch, then yields and waits another 200 ms
    // after it.
    System.gc();
    try {
      Thread.sleep(200);
    } catch (InterruptedException el) {
      el.printStackTrace();
    }
    if (scene != null) {
      // Recorded on the scene so restoreDisplayable can show it again later.
      scene.displayable = disp;
    }
    getDisplay().setCurrent(disp);
    Thread.yield();
    try {
      Thread.sleep(200);
    } catch (InterruptedException el) {
    }
  }

  public void restoreDisplayable() {
    // Does nothing if no displayable was recorded, but the scene itself must be set.
    if (scene.displayable != null) {
      getDisplay().setCurrent(scene.displayable);
    }
  }

  public void refreshPanel() {
    // Requires activePanel to be set; update runs before redraw so the redraw reflects the updated
    // state.
    activePanel.update();
    activePanel.redraw();
  }

  /**
   * Only "com.cyreria.g" (pause) and "com.cyreria.f" (settings) switch panels; any other id just refreshes
   * the current one.
   */
  public void switchPanel(String uid) {
    // Example: if uid is com.cyreria.g and the pause panel exists but is not active, it is
    // attached and becomes active. If the pause panel is already active, missing, or the id is
    // unknown, nothing changes.
    Panel newActive = null;
    if (uid.equals("com.cyreria.g")) {
      if (pausePanel != null && activePanel != pausePanel) {
        newActive = pausePanel;
      }
    } else if (uid.equals("com.cyreria.f")) {
      if (settingsPanel != null && activePanel != settingsPanel) {
        newActive = settingsPanel;
      }
    }
    if (newActive != null) {
      newActive.attach(getDisplay());
      activePanel = newActive;
    }
    // Runs even when no switch happened, so an unknown id or a panel that is already active only
    // refreshes the current panel.
    refreshPanel();
  }

  /**
   * Synchronized on this object together with loadScene and unloadScene, so a module start never
   * interleaves with scene setup or teardown.
   */
  public synchronized boolean startModule(String moduleName, Object[] args, boolean cleanup) {
    Module module = null;
    if (moduleName == null) // Load next module
    {
      module = nextModule();
      if (module == null) {
        // Reaching the end of the sequence, or only unloadable names at its end, ends the
        // application.
        quit();
        return false;
      } else {
        // nextModule has already moved moduleIndex past the name it loaded, so that name sits one
        // slot back.
        moduleName = moduleNames[moduleIndex - 1];
      }
    } else {
      module = instantiateModule(moduleName);
    }
    if (module == null) {
      return false;
    }
    activateModule(module, moduleName, args, cleanup);
    return true;
  }

  private void activateModule(Module newModule, String moduleName, Object[] args,
    boolean cleanup) {
    // Unregister old module, unless the chain starts the same cached module again
    if (currentModule != null && cleanup && currentModule != newModule) {
      // Removing the old module from the cache means a later request for the same name builds a
      // fresh instance.
      modules.remove(currentName);
      currentModule.release();
      currentModule = null;
    }

    if (session == null) {
      session = new com.cyreria.Session();
    }

    // Each of the three collect-and-wait pauses gives the runtime 100 ms to reclaim the released
    // module and any new panels before the next step.
    System.gc();
    try {
      Thread.sleep(100);
    } catch (InterruptedException ex) {
    }

    // The panels are created before switchPanel runs, so the module's panel id can find them.
    if (settingsPanel == null && newModule.usesSettingsPanel()) {
      settingsPanel = createPanel("com.cyreria.f");
    }
    if (pausePanel == null && newModule.usesPausePanel()) {
      pausePanel = createPanel("com.cyreria.g");
    }

    System.gc();
    try {
      Thread.sleep(100);
    } catch (InterruptedException ex) {
    }

    if (modules == null) {
      modules = new Hashtable();
    }
    // Set before the panel switch and start, so code reached from them sees the new module as
    // current.
    currentModule = newModule;
    currentName = moduleName;

    System.gc();
    try {
      Thread.sleep(100);
    } catch (InterruptedException ex) {
    }

    // Change panel mode
    GameMidlet.instance.switchPanel(newModule.getPanelId());
    newModule.start(args);

    // Only clears the flag; isFirstRunActive reports it later.
    if (currentModule.hasGenericScreens() && firstRun) // if current module has enabled the generic screens
    {
      firstRun = false;
    }
  }

  public boolean isFirstRunActive() {
    // Dereferences currentModule, so a module must already have been activated.
    return (currentModule.hasGenericScreens() && firstRun);
  }

  public Module getCurrentModule() {
    return currentModule;
  }

  /**
   * Returns null when the class cannot be instantiated or is not a Scene; the failure is printed.
   */
  private Scene createScene(String className) {
    Scene scene;
    try {
      Object o = Class.forName(className).newInstance();
      if (!(o instanceof Scene)) {
        return null;
      }
      scene = (Scene) o;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    return scene;
  }

  /**
   * While a scene is started, repeat calls return at once; only unloadScene resets the flag.
   */
  public synchronized void loadScene(String className) {
    // Scene is already installed
    if (started) {
      return;
    }

    long ts = System.currentTimeMillis();
    // An interrupt during any of the pauses abandons the remaining steps silently, leaving started
    // false if it happens before the flag is set.
    try {
      // Artificial pause - give things some time
      Thread.sleep(1000);
      // Moves the module sequence past "com.cyreria.j" so the next module started after the scene
      // follows that marker.
      skipToMarker();
      // Refreshes the active panel one last time before both panels are disposed; this needs
      // activePanel to be set.
      refreshPanel();
      if (pausePanel != null) {
        pausePanel.dispose();
      }
      pausePanel = null;
      if (settingsPanel != null) {
        settingsPanel.dispose();
      }
      settingsPanel = null;
      // The session must exist here; after this, activateModule will create a new one if a module
      // starts later.
      session.close();
      session = null;

      // Clear the registry
      Registry registry = Registry.getInstance();
      // Empties the shared Registry singleton so no entries outlive the modules released below.
      registry.clear();

      // Release all modules except com.cyreria.j
      Enumeration en = modules.keys();
      while (en.hasMoreElements()) {
        String key = (String) en.nextElement();
        // This module stays cached and unreleased across the scene load, so later requests get the
        // same instance.
        if (key.equals("com.cyreria.j")) // must be kept loaded
        {
          continue;
        }
        Object o = modules.remove(key);
        if (o != null) {
          ((Module) o).release();
          o = null;
        }
      }
      // Clean memory - give game some memory to start with!
      System.gc();
      // Artificial pause to let GC work
      Thread.sleep(100);
      System.gc();
      Thread.sleep(500);

      // Created only after memory has been reclaimed; it stays null if creation fails.
      scene = createScene(className);
      long te = System.currentTimeMillis();
      // Minimum loading delay (disabled)
      if ("true".equals("false") && te - ts < 3000) {
        try {
          Thread.sleep(3000 - (te - ts));
        } catch (Exception ex) {
        }
      }
      // Set even when createScene returned null, which blocks further loadScene calls until
      // unloadScene runs. Exceptions thrown by start are swallowed.
      started = true;
      // Let the scene know it has been added
      if (scene != null) {
        try {
          scene.start();
        } catch (Exception ex) {
        }
      }
      // A short pause before the lock is released and other synchronized calls can proceed.
      Thread.sleep(50);
    } catch (InterruptedException ex) {
    }
  }

  /**
   * The scene is stopped only if it was started, but any scene reference and its recorded
   * displayable are cleared either way.
   */
  public synchronized void unloadScene() {
    if (started) {
      started = false;
      try {
        // Errors from stop are swallowed so teardown always finishes.
        scene.stop(false);
      } catch (Exception ex) {
      }
    }
    if (scene != null) {
      scene.displayable = null;
      scene = null;
    }
    // Collects garbage and waits a full second before returning to the caller, which may be
    // loadModule.
    System.gc();
    try {
      Thread.sleep(1000);
    } catch (InterruptedException el) {
    }
  }

  public String getGameProperty(String name, int moduleId) {
    // Example: name "Level" with moduleId 2 reads the JAD property "Game2-Level"; the result is
    // null if it is absent.
    String midletProperty = "Game" + moduleId + "-" + name;
    return instance.getAppProperty(midletProperty);
  }

  public String readStoredString(String storageKey) {
    String s = null;
    boolean opened = false;
    RecordStore store = null;

    // Only the text after the last dot names the store, e.g. "com.cyreria.Scores" becomes
    // "Scores"; a key without a dot is used whole.
    int idx = storageKey.lastIndexOf('.');
    if (idx != -1) {
      storageKey = storageKey.substring(idx + 1, storageKey.length());
    }
    try {
      // The true flag creates the store when it is missing, so a first read finds no records and
      // returns null.
      store = RecordStore.openRecordStore(storePrefix + storeKey + "." + storageKey, true);
      opened = true;
    } catch (Exception e) {
    }

    try {
      if (opened && store != null && store.getNumRecords() > 0) {
        // Only record 1 is read. Its bytes are decoded with the platform default encoding, and
        // trim strips surrounding whitespace.
        byte[] serializedData = store.getRecord(1);
        if (serializedData != null) {
          s = new String(serializedData).trim();
        }
      }
    } catch (Exception e) {
    }

    try {
      // Closed on every path; any failure while opening, reading or closing leaves the result null
      // or unchanged.
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception e) {
    }
    return s;
  }

  public void writeStoredString(String storageKey, String storedString) {
    boolean opened = false, recordExists;
    RecordStore store = null;

    // Applies the same last-segment rule as readStoredString, so both methods address the same
    // store for the same key.
    int idx = storageKey.lastIndexOf('.');
    if (idx != -1) {
      storageKey = storageKey.substring(idx + 1, storageKey.length());
    }
    try {
      store = RecordStore.openRecordStore(storePrefix + storeKey + "." + storageKey, true);
      opened = true;
    } catch (Exception e) {
    }
    if (opened && store != null) {
      try {
        // Encoded with the platform default encoding, matching the decoding in readStoredString.
        byte[] serializedData = storedString.getBytes();
        recordExists = true;
        try {
          // Probes for record 1; the exception signals that it must be added rather than
          // overwritten.
          store.getRecord(1);
        } catch (InvalidRecordIDException iref) {
          // The record did not exist
          recordExists = false;
        }
        if (recordExists) {
          store.setRecord(1, serializedData, 0, serializedData.length);
        } else {
          // On a new store the first added record gets ID 1, which is the record readStoredString
          // reads.
          store.addRecord(serializedData, 0, serializedData.length);
        }
      } catch (Exception exs) {
      }
    }
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception e) {
    }
  }

  public Object getModuleValue(String className, byte key) {
    Module m = instantiateModule(className);
    if (m == null) {
      return null;
    }
    return m.getValue(key);
  }

  public String getAppSetting(String settingName) {
    // This one name is answered with a fixed string; every other name is delegated to the current
    // module, which must be set.
    if (settingName.equals("Game-Name")) {
      return "Cricket double pack";
    }
    return currentModule.getSetting(settingName);
  }

  /**
   * Returns an index into codes, or -1 when nothing matches or the forced locale is the menu
   * value. Without the JAD property the value defaults to the auto prefix, so the system language
   * decides.
   */
  public byte detectLocale() {
    // User-wide forced locale
    String locale = getAppProperty(localeKey);
    // Default to auto-detection
    if (null == locale) {
      locale = autoLocalePrefix;
    }
    // Get the locale set
    String sysLoc = System.getProperty(localeProperty);
    // Try to get the language property
    String autoLang = "";
    try {
      // Takes the first two letters of the system locale, e.g. "en-US" gives "en". A null or
      // shorter value is caught, and autoLang keeps its initial value.
      autoLang = sysLoc.toLowerCase().trim().substring(0, 2);
    } catch (Exception ex) {
    }
    // Auto-detection requested
    if (locale.startsWith(autoLocalePrefix)) {
      // Match the system language code
      for (byte i = 0; i < codes.length; i++) {
        if (autoLang.equals(codes[i])) {
          return i;
        }
      }
      // Fall back to the language code after the auto- prefix
      try {
        // Reads the two characters after the five-character prefix, e.g. "auto-de" gives "de".
        autoLang = locale.substring(5, 7);
      } catch (Exception ex) {
        autoLang = "";
      }
      for (byte i = 0; i < codes.length; i++) {
        if (autoLang.equals(codes[i])) {
          return i;
        }
      }
      return -1;
    } else if (!locale.equals(menuLocale)) {
      // Use the first two characters of the forced locale
      try {
        // Example: a forced "cs-CZ" becomes "cs", then "cz" below, and that is looked up in codes.
        // If it is not found, the system language is tried.
        locale = locale.substring(0, 2);
      } catch (Exception ex1) {
        locale = "";
      }
      // Map the code cs to cz
      if ("cs".equals(locale)) {
        locale = "cz";
      }
      for (byte i = 0; i < codes.length; i++) {
        if (locale.equals(codes[i])) {
          return i;
        }
      }
      // Fall back to the system language code
      for (byte i = 0; i < codes.length; i++) {
        if (autoLang.equals(codes[i])) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  public void notifyScenePause() {
    if (scene != null) {
      scene.suspend();
    }
  }

  public void notifySceneResume() {
    if (scene != null) {
      scene.resume();
    }
  }

  /**
   * Reads the Skinner mode from the JAD: 0 wap, 1 wapstatic, 2 static, 3 off.
   * Missing or unknown values mean off.
   */
  public byte getSkinnerMode() {
    // Returns 3 for a missing or empty property and for any value other than the three active
    // modes; the checks below pick 0, 1 or 2.
    String value = instance.getAppProperty(skinnerKey);
    if (value == null || value.equals("")) {
      return 3;
    } else if (!value.equals(this.staticMode)
      && !value.equals(this.wapMode) && !value.equals(this.wapStaticMode)) {
      return 3;
    }
    if (value.equals(this.offMode)) {
      return 3;
    } else if (value.equals(this.wapMode)) {
      return 0;
    } else if (value.equals(this.wapStaticMode)) {
      return 1;
    } else if (value.equals(this.staticMode)) {
      return 2;
    }
    // Unknown mode
    return 3;
  }

  /**
   * Frees memory and pauses a second before and after the platform request. The application then
   * quits whether or not the request succeeded, because ConnectionNotFoundException is ignored.
   */
  public void openPlatformUrl(final String url) {
    System.gc();
    try {
      Thread.sleep(1000);
    } catch (InterruptedException el) {
    }
    try {
      instance.platformRequest(url);
    } catch (ConnectionNotFoundException ex) {
    }
    try {
      Thread.sleep(1000);
    } catch (Exception ex) {
    }
    instance.quit();
  }

  public void quit() {
    notifyDestroyed();
  }

  public void log(String msg, String caller) {
    // Prefixes the message with the calling thread's name and the caller tag, e.g. "Thread: main,
    // Class: CoreMIDlet, Out: ..." for logModules.
    String out = "Thread: " + Thread.currentThread().getName()
      + ", Class: " + caller + ", Out: " + msg;
    System.out.println(out);
  }

  public int echo(int number) {
    return number;
  }

  /**
   * Maps a class key to the class that implements it for the given phase.
   */
  public Class resolveClass(String key, int phase) {
    // A null key yields null without any lookup.
    if (key == null) {
      return null;
    }
    try {
      // Phase 2 keys are checked first. A key matches only together with its phase, so the same
      // key can resolve differently, or not at all, under another phase.
      if (phase == 2 && key.equals("com.cyreria.SkinnerProxy")) {
        return Class.forName("com.cyreria.z");
      } else if (phase == 2 && key.equals("com.dorbeno.j2me.lib.sys.Application2")) {
        return Class.forName("com.dorbeno.j2me.lib.sys.Application2");
      } else if (phase == 2 && key.equals("com.dorbeno.j2me.game.GameApp2")) {
        return Class.forName("com.dorbeno.j2me.game.GameApp2");
      } else if (phase == 2 && key.equals("z2")) {
        return Class.forName("bbxa");
      } else if (phase == 2 && key.equals("y2")) {
        return Class.forName("bbwa");
      } else if (phase == 2 && key.equals("x2")) {
        return Class.forName("bbva");
      } else if (phase == 2 && key.equals("w2")) {
        return Class.forName("bbua");
      } else if (phase == 2 && key.equals("v2")) {
        return Class.forName("bbta");
      } else if (phase == 2 && key.equals("u2")) {
        return Class.forName("bbsa");
      } else if (phase == 2 && key.equals("t2")) {
        return Class.forName("bbra");
      } else if (phase == 2 && key.equals("s2")) {
        return Class.forName("bbqa");
      } else if (phase == 2 && key.equals("r2")) {
        return Class.forName("bbpa");
      } else if (phase == 2 && key.equals("q2")) {
        return Class.forName("bboa");
      } else if (phase == 2 && key.equals("p2")) {
        return Class.forName("bbna");
      } else if (phase == 2 && key.equals("o2")) {
        return Class.forName("bbma");
      } else if (phase == 2 && key.equals("n2")) {
        return Class.forName("bbla");
      } else if (phase == 2 && key.equals("m2")) {
        return Class.forName("bbka");
      } else if (phase == 2 && key.equals("l2")) {
        return Class.forName("bbja");
      } else if (phase == 2 && key.equals("k2")) {
        return Class.forName("bbia");
      } else if (phase == 2 && key.equals("j2")) {
        return Class.forName("bbha");
      } else if (phase == 2 && key.equals("i2")) {
        return Class.forName("bbga");
      } else if (phase == 2 && key.equals("h2")) {
        return Class.forName("bbfa");
      } else if (phase == 2 && key.equals("g2")) {
        return Class.forName("bbea");
      } else if (phase == 2 && key.equals("f2")) {
        return Class.forName("bbda");
      } else if (phase == 2 && key.equals("e2")) {
        return Class.forName("bbca");
      } else if (phase == 2 && key.equals("d2")) {
        return Class.forName("bbba");
      } else if (phase == 2 && key.equals("c2")) {
        return Class.forName("bbaa");
      } else if (phase == 2 && key.equals("b2")) {
        return Class.forName("bza");
      } else if (phase == 2 && key.equals("ao2")) {
        return Class.forName("bya");
      } else if (phase == 2 && key.equals("an2")) {
        return Class.forName("bxa");
      } else if (phase == 2 && key.equals("am2")) {
        return Class.forName("bwa");
      } else if (phase == 2 && key.equals("al2")) {
        return Class.forName("bva");
      } else if (phase == 2 && key.equals("ak2")) {
        return Class.forName("bua");
      } else if (phase == 2 && key.equals("aj2")) {
        return Class.forName("bta");
      } else if (phase == 2 && key.equals("ai2")) {
        return Class.forName("bsa");
      } else if (phase == 2 && key.equals("ah2")) {
        return Class.forName("bra");
      } else if (phase == 2 && key.equals("ag2")) {
        return Class.forName("bqa");
      } else if (phase == 2 && key.equals("af2")) {
        return Class.forName("bpa");
      } else if (phase == 2 && key.equals("ae2")) {
        return Class.forName("boa");
      } else if (phase == 2 && key.equals("ad2")) {
        return Class.forName("bna");
      } else if (phase == 2 && key.equals("ac2")) {
        return Class.forName("bma");
      } else if (phase == 2 && key.equals("ab2")) {
        return Class.forName("bla");
      } else if (phase == 2 && key.equals("aa2")) {
        return Class.forName("bka");
      } else if (phase == 2 && key.equals("a2")) {
        return Class.forName("bja");
      } else if (phase == 1 && key.equals("ex.y1")) {
        return Class.forName("ex.y1");
      } else if (phase == 1 && key.equals("ex.x1")) {
        return Class.forName("ex.x1");
      } else if (phase == 1 && key.equals("ex.w1")) {
        return Class.forName("ex.w1");
      } else if (phase == 1 && key.equals("ex.v1")) {
        return Class.forName("ex.v1");
      } else if (phase == 1 && key.equals("ex.u1")) {
        return Class.forName("ex.u1");
      } else if (phase == 1 && key.equals("ex.t1")) {
        return Class.forName("ex.t1");
      } else if (phase == 1 && key.equals("ex.s1")) {
        return Class.forName("ex.s1");
      } else if (phase == 1 && key.equals("ex.r1")) {
        return Class.forName("ex.r1");
      } else if (phase == 1 && key.equals("ex.q1")) {
        return Class.forName("ex.q1");
      } else if (phase == 1 && key.equals("ex.p1")) {
        return Class.forName("ex.p1");
      } else if (phase == 1 && key.equals("ex.o1")) {
        return Class.forName("ex.o1");
      } else if (phase == 1 && key.equals("ex.n1")) {
        return Class.forName("ex.n1");
      } else if (phase == 1 && key.equals("ex.m1")) {
        return Class.forName("ex.m1");
      } else if (phase == 1 && key.equals("ex.l1")) {
        return Class.forName("ex.l1");
      } else if (phase == 1 && key.equals("ex.k1")) {
        return Class.forName("ex.k1");
      } else if (phase == 1 && key.equals("ex.j1")) {
        return Class.forName("ex.j1");
      } else if (phase == 1 && key.equals("ex.i1")) {
        return Class.forName("ex.i1");
      } else if (phase == 1 && key.equals("ex.h1")) {
        return Class.forName("ex.h1");
      } else if (phase == 1 && key.equals("ex.g1")) {
        return Class.forName("ex.g1");
      } else if (phase == 1 && key.equals("ex.f1")) {
        return Class.forName("ex.f1");
      } else if (phase == 1 && key.equals("ex.e1")) {
        return Class.forName("ex.e1");
      } else if (phase == 1 && key.equals("ex.d1")) {
        return Class.forName("ex.d1");
      } else if (phase == 1 && key.equals("ex.c1")) {
        return Class.forName("ex.c1");
      } else if (phase == 1 && key.equals("ex.b1")) {
        return Class.forName("ex.b1");
      } else if (phase == 1 && key.equals("ex.a1")) {
        return Class.forName("ex.a1");
      } else if (phase == 1 && key.equals("com.cyreria.SkinnerProxy")) {
        return Class.forName("com.cyreria.z");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.lib.sys.c1")) {
        return Class.forName("com.dorbeno.j2me.lib.sys.c1");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.lib.sys.b1")) {
        // Some phase-1 keys resolve to a class name different from the key; the others resolve to
        // the class named by the key itself.
        return Class.forName("com.dorbeno.j2me.lib.sys.a");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.lib.sys.Application1")) {
        return Class.forName("com.dorbeno.j2me.lib.sys.Application1");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.lib.sys.a1")) {
        return Class.forName("com.dorbeno.j2me.lib.sys.a1");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.game.GameApp1")) {
        return Class.forName("com.dorbeno.j2me.game.GameApp1");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.game.f1")) {
        return Class.forName("com.dorbeno.j2me.game.b");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.game.e1")) {
        return Class.forName("com.dorbeno.j2me.game.e1");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.game.d1")) {
        return Class.forName("com.dorbeno.j2me.game.a");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.game.c1")) {
        return Class.forName("com.dorbeno.j2me.game.c1");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.game.b1")) {
        return Class.forName("com.dorbeno.j2me.game.c");
      } else if (phase == 1 && key.equals("com.dorbeno.j2me.game.a1")) {
        return Class.forName("com.dorbeno.j2me.game.d");
      }
    } catch (Throwable ex) {
      // Propagate lookup failures unchanged
      throw rethrow(ex);
    }
    // Reached only when no key and phase pair matches, including every phase other than 1 and 2.
    return null;
  }

  /**
   * Returns the JAR input stream bound to the specified key.
   */
  public InputStream openResource(String key, int phase) {
    if (0 != 0) {
      System.out.println("CoreMIDlet.getMIDletResourceAsStream   " + key);
    }
    // Example: key "/logo.png" with phase 1 becomes "/res1_logo.png"; one leading slash is dropped
    // before the phase prefix is added.
    String fname = "/res" + phase + "_" + (key.startsWith("/") ? key.substring(1) : key);
    // Returns null when no such resource exists in the JAR.
    return instance.getClass().getResourceAsStream(fname);
  }

  /**
   * Loads the JAR image for the specified key, or returns null.
   */
  public Image loadImage(String key, int phase) {
    if (0 != 0) {
      System.out.println("CoreMIDlet.getMIDletImage   " + key);
    }
    // Builds the resource path the same way openResource does.
    String fname = "/res" + phase + "_" + (key.startsWith("/") ? key.substring(1) : key);
    Image i = null;
    try {
      // A missing or undecodable image throws; the exception is caught and null is returned.
      i = Image.createImage(fname);
    } catch (Exception ex) {
      if (0 != 0) {
        ex.printStackTrace();
      }
    }
    return i;
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The generic cast is unchecked, so any Throwable, checked or not, leaves unchanged. The
    // RuntimeException return type lets callers write "throw rethrow(ex)" as an ending statement.
    throw (T) thrown;
  }
}// End of class.
