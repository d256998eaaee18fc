package de.brarolor.cajacmobile;

/** A class with a compile-time constant to indicate whether we are in debug mode
 */ 

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
