/*
 * Builds a Swing menu from a YPackage. Each referenced package becomes a submenu, built
 * recursively through YPackage.createMenu and placed before one item per module name. Choosing an
 * item fetches the module by its label, and getModule may create the module at that moment. The
 * module is then passed to the listener.
 */
package y.module;

import y.base.YCursor;
import y.util.D;

public class YPackageMenu implements java.awt.event.ActionListener
{
  private YPackage yPackage;
  private YPackageMenuListener listener;
  private final static int logLevel = 5;
  private javax.swing.JMenu menu;
  
  public YPackageMenu (YPackage yPackage, YPackageMenuListener l) 
  {
	this.yPackage = yPackage;
	listener = l;
  }
  
  public void addToMenu (javax.swing.JMenu menu) 
  {
    D.bug(logLevel,"Create Menu for Package: "+yPackage.getName());
    for (YCursor packs = yPackage.getPackages(); packs.ok(); packs.next()) 
    {
      YPackage p = (YPackage)packs.current();
      menu.add(p.createMenu(listener));
    }
    for (YCursor modules = yPackage.getModuleNames(); modules.ok(); modules.next()) 
    {
      String name = (String)modules.current(); 
      D.bug(logLevel,"Add item: "+name); 
      javax.swing.JMenuItem mi = new javax.swing.JMenuItem(name);
      mi.addActionListener(this);
      menu.add(mi);
    }
  }
  
  public javax.swing.JMenu createMenu () {
  	menu = new javax.swing.JMenu(yPackage.getName());
  	addToMenu(menu);
    return menu;
  }
  
  public void actionPerformed (java.awt.event.ActionEvent evt) {
    String modName = evt.getActionCommand();
    // No action command is set on the items, so it defaults to the item text, which is the module
    // label used as the key.
    YModule m = yPackage.getModule(modName);
    if (m != null) 
    {  	
      listener.moduleSelected(m);
    } 
    else 
    {	
      System.err.println("Cannot execute module: "+modName);
    }
  }
}
