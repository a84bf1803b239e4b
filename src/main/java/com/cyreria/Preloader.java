package com.cyreria;

/**
 * Runs in the background once the midlet exists and starts the module chain.
 */
public class Preloader implements Runnable {
  private final Callback midlet;

  public Preloader(Callback midlet) {
    this.midlet = midlet;
  }

  public void run() {
    // Passes no module name, no args and no cleanup request.
    midlet.startModule(null, null, false);
  }
}
