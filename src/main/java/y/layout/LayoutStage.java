package y.layout;

/**
 * A layouter that wraps a core layouter.
 */
public interface LayoutStage extends Layouter {
  Layouter getCoreLayouter();

  void setCoreLayouter(Layouter coreLayouter);
}
