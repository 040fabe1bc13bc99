package com.galleVio;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
