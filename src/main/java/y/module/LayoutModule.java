package y.module;

/**
 * A module that changes the layout of a graph or what guides it.
 */
public abstract class LayoutModule extends YModule {
  public LayoutModule(String moduleName, String author, String description) {
    super(moduleName, author, description);
  }
}
