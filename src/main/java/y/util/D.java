package y.util;

/**
 * Debug output on System.err, printed only while the system property y.debug is set.
 */
public class D {
  private D() {
  }

  public static void bug(String message) {
    if (System.getProperty("y.debug") != null) {
      System.err.println(message);
    }
  }

  public static void bug(Object source, String message) {
    bug(source.getClass().getName() + ": " + message);
  }

  public static void bug(int level, String message) {
    bug(message);
  }

  /** Prints the throwable. */
  public static void show(Throwable throwable) {
    throwable.printStackTrace();
  }
}
