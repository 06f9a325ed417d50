package y.module;

import y.option.OptionHandler;
import y.view.Graph2D;

/**
 * A named operation on a graph, configured through an option handler.
 */
public abstract class YModule {
  private final String moduleName;
  private OptionHandler optionHandler;
  private boolean optionHandlerCreated;
  private Graph2D graph;

  /** Only the name is kept; author and description are not read here. */
  public YModule(String moduleName, String author, String description) {
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }

  /** The module's options, made once by {@link #createOptionHandler()}; may be null. */
  public OptionHandler getOptionHandler() {
    if (!optionHandlerCreated) {
      optionHandler = createOptionHandler();
      optionHandlerCreated = true;
    }
    return optionHandler;
  }

  /** Creates the module's options; none by default. */
  protected OptionHandler createOptionHandler() {
    return null;
  }

  /** Does the module's work on {@link #getGraph2D()} with the current option values. */
  protected abstract void mainrun();

  /** The graph the module was started on. */
  public Graph2D getGraph2D() {
    return graph;
  }

  /** Runs the module on the graph. */
  public void start(Graph2D graph) {
    this.graph = graph;
    getOptionHandler();
    mainrun();
  }
}
