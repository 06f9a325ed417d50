package y.util;

import java.net.URL;

/**
 * Finds resources.
 */
public class ResourceResolver {
  private ResourceResolver() {
  }

  /** The URL of the class path resource, or null. */
  public static URL getClassPathResource(String name) {
    return ResourceResolver.class.getClassLoader().getResource(name);
  }
}
