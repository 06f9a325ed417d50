package y.module;

/**
 * Is told which module was chosen in a package menu.
 */
public interface YPackageMenuListener {
  void moduleSelected(YModule module);
}
