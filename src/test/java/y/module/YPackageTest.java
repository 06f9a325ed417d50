/*
 * Tests how a package document is read from XML into a tree of named modules and sub-packages, and
 * how those entries are used afterwards. Most tests parse the shared DOCUMENT through read(). They
 * then check which entries survive parsing, that a module is built lazily from its class name,
 * that packages load from a class-path resource or a file, that listeners see add and remove
 * changes, and that a built menu passes modules to a listener. The helper names() drains a cursor
 * into a list so that results compare as one string.
 */
package y.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

import y.base.YCursor;

public class YPackageTest {
  /**
   * Each element covers one parsing case: a named module, an unnamed one, a missing class,
   * stable="false", an abstract class, a nested package, a package with stable="no", an external
   * file and a package built from a class. readsAPackageDocument expects Missing, Unstable and
   * Dropped to be left out, and the unnamed module to be listed by its simple class name.
   */
  static final String DOCUMENT =
      "<PACKAGE name=\"Layout\">\n"
      + "  <MODULE name=\"Edge Groups\" class=\"y.module.EdgeGroupConstraintModule\"/>\n"
      + "  <MODULE class=\"y.module.EdgeGroupConstraintModule\"/>\n"
      + "  <MODULE name=\"Missing\" class=\"y.module.NoSuchModule\"></MODULE>\n"
      + "  <MODULE name=\"Unstable\" class=\"y.module.EdgeGroupConstraintModule\" stable=\"false\"></MODULE>\n"
      + "  <MODULE name=\"Abstract\" class=\"y.module.LayoutModule\"/>\n"
      + "  <PACKAGE name=\"More\">\n"
      + "    <MODULE name=\"Inner\" class=\"y.module.EdgeGroupConstraintModule\"/>\n"
      + "  </PACKAGE>\n"
      + "  <PACKAGE name=\"Dropped\" stable=\"no\"><MODULE name=\"X\" class=\"y.module.EdgeGroupConstraintModule\"/></PACKAGE>\n"
      + "  <PACKAGE external=\"y/module/external.xml\"></PACKAGE>\n"
      + "  <PACKAGE class=\"y.module.YPackageTest$Made\"/>\n"
      + "</PACKAGE>\n";

  /** A package made from a class. */
  public static class Made extends YPackage {
    /**
     * The PACKAGE element with a class attribute names this class in its binary form with $, and
     * the expected package name "Made" comes from this constructor.
     */
    public Made() {
      super("Made");
    }
  }

  /**
   * Reads from the cursor's current position until ok() turns false, so the cursor is used up.
   * YPackage entries are replaced by their names and anything else, such as module-name strings,
   * is added as it is.
   */
  static List names(YCursor cursor) {
    List result = new ArrayList();
    for (; cursor.ok(); cursor.next()) {
      Object o = cursor.current();
      result.add(o instanceof YPackage ? ((YPackage) o).getName() : o);
    }
    return result;
  }

  static YPackage read() {
    return new YPackage(new ByteArrayInputStream(DOCUMENT.getBytes()));
  }

  @Test
  public void readsAPackageDocument() {
    YPackage pack = read();
    assertEquals("Layout", pack.getName());
    assertEquals("[Edge Groups, EdgeGroupConstraintModule, Abstract]", names(pack.getModuleNames()).toString());
    assertEquals("[More, External, Made]", names(pack.getPackages()).toString());
    // Asking getPackages() again gives a cursor at the first package, More, because names()
    // already drained the earlier one.
    YPackage more = (YPackage) pack.getPackages().current();
    assertEquals("[Inner]", names(more.getModuleNames()).toString());
  }

  @Test
  public void modulesAreMadeOnFirstRequestAndKept() {
    YPackage pack = read();
    // Before the first request the map holds only the class name as a string. After getModule the
    // same entry holds the built instance, as the assertSame on the map shows.
    assertEquals("y.module.EdgeGroupConstraintModule", pack.getModules().get("Edge Groups"));
    YModule module = pack.getModule("Edge Groups");
    assertTrue(module instanceof EdgeGroupConstraintModule);
    assertSame(module, pack.getModule("Edge Groups"));
    assertSame(module, pack.getModules().get("Edge Groups"));
    // Abstract is listed by name but its class cannot be instantiated, and Missing's class does
    // not exist, so both requests yield null.
    assertNull(pack.getModule("Abstract"));
    assertNull(pack.getModule("Missing"));
  }

  @Test
  public void packagesFromTheClassPathAndFromAFile() throws Exception {
    // Loaded as a resource on the test class path, which must hold a package named External with a
    // single module, Outside.
    YPackage external = YPackage.createPackage("y/module/external.xml");
    assertEquals("External", external.getName());
    assertEquals("[Outside]", names(external.getModuleNames()).toString());

    File file = File.createTempFile("package", ".xml");
    file.deleteOnExit();
    FileOutputStream out = new FileOutputStream(file);
    out.write(DOCUMENT.getBytes());
    out.close();
    // The URL points to elsewhere.xml next to the temp file, and nothing ever writes that file.
    // The name Layout can therefore only come from the file this property names.
    System.setProperty("y.package", file.getAbsolutePath());
    try {
      assertEquals("Layout", new YPackage(file.toURI().resolve("elsewhere.xml").toURL()).getName());
    } finally {
      // Cleared in finally so that a failed assertion does not leave the property set for later
      // tests.
      System.clearProperty("y.package");
    }
  }

  @Test
  public void changesAreToldToListeners() {
    YPackage pack = new YPackage("Empty");
    final List changes = new ArrayList();
    pack.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        changes.add(e.getPropertyName());
      }
    });
    pack.addModule(new EdgeGroupConstraintModule());
    // The module is removed under "EDGE_GROUPS", so the test expects that to be the name addModule
    // registered, because the package is empty afterwards.
    pack.removeModule("EDGE_GROUPS");
    YPackage sub = new YPackage("Sub");
    pack.addPackage(sub);
    pack.removePackage(sub);
    // Exactly one event per add or remove, with the property name depending on whether a module or
    // a package changed.
    assertEquals("[moduleList, moduleList, packageList, packageList]", changes.toString());
    assertTrue(!pack.getModuleNames().ok() && !pack.getPackages().ok());
  }

  @Test
  public void menuItemsHandTheirModuleToTheListener() {
    final List selected = new ArrayList();
    JMenu menu = read().createMenu(new YPackageMenuListener() {
      public void moduleSelected(YModule module) {
        selected.add(module);
      }
    });
    assertEquals("Layout", menu.getText());
    // Sub-packages come first in the menu (More, External, Made at indices 0 to 2), followed by
    // the modules (Edge Groups at 3, the unnamed module at 4 and Abstract at 5).
    assertEquals("More", menu.getItem(0).getText());
    assertEquals("Inner", ((JMenu) menu.getItem(0)).getItem(0).getText());
    JMenuItem edgeGroups = menu.getItem(3);
    assertEquals("Edge Groups", edgeGroups.getText());
    edgeGroups.doClick();
    assertEquals(1, selected.size());
    assertTrue(selected.get(0) instanceof EdgeGroupConstraintModule);
    // Item 5 is Abstract: no module can be made, so the listener is not called and the count stays
    // at 1.
    menu.getItem(5).doClick();
    assertEquals(1, selected.size());
  }

  @Test
  public void aLabelThatIsAClassNameKeepsItsModule() {
    String name = "y.module.EdgeGroupConstraintModule";
    String document = "<PACKAGE name=\"P\"><MODULE name=\"" + name + "\" class=\"" + name + "\"></MODULE>"
        + "<MODULE name=\"Other\" class=\"" + name + "\"></MODULE></PACKAGE>";
    final List selected = new ArrayList();
    JMenu menu = new YPackage(new ByteArrayInputStream(document.getBytes())).createMenu(new YPackageMenuListener() {
      public void moduleSelected(YModule module) {
        selected.add(module);
      }
    });
    // Other is clicked first and then the item whose label equals the class name. Both clicks must
    // reach the listener, for a total of two selections.
    menu.getItem(1).doClick();
    menu.getItem(0).doClick();
    assertEquals(2, selected.size());
  }

  @Test
  public void documentsWithoutAPackageTagOrAQuotedClassAreRead() {
    // Empty input has no PACKAGE tag, and the package then gets the name NONAME.
    assertEquals("NONAME", new YPackage(new ByteArrayInputStream(new byte[0])).getName());
    String document = "<PACKAGE name=\"P\"><MODULE name=\"A\"></MODULE><MODULE name=\"B\" class=y.module.EdgeGroupConstraintModule>"
        + "</MODULE><MODULE name=\"C\" class=\"y.module.EdgeGroupConstraintModule\"/></PACKAGE>";
    // A has no class attribute and B's class value is unquoted, so only C is read as a module.
    assertEquals("[C]", names(new YPackage(new ByteArrayInputStream(document.getBytes())).getModuleNames()).toString());
  }
}
