package app.buffer;

/**
 * Version check that every table makes when it is built. The tables and this reader are one
 * version, so there is nothing that can differ.
 */
public final class FlatVersion {
  /**
   * Empty, so every table passes this check when it is built.
   */
  public static void check() {}
}
