package y.module;

import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import y.base.YCursor;
import y.base.YList;
import y.util.D;
import y.util.ResourceResolver;

/**
 * A named node in a tree of module entries and sub-packages, built from a PACKAGE document or by
 * hand. Each module entry maps a label to either a YModule instance or a class name that is
 * instantiated on first request.
 */
public class YPackage
{
  protected String name;
  protected Hashtable modules;
  protected YList moduleNames;
  protected YList packages;
  protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  
  public YPackage (String name) 
  {
	this.name = name;
	initCollections();
  }

  public YPackage (InputStream in) {
    initCollections();
    initPackage(in);
  }

  public YPackage (URL url) {
    initCollections();
    try 
    {
      // When the "y.package" system property is set, a file URL built from its value replaces the
      // given URL. A malformed value is ignored and the given URL is kept.
      String packageFile = System.getProperty("y.package");
      if (packageFile != null) 
      {
        String fileUrl = "file://"+packageFile;
        D.bug(fileUrl);
        url = new URL(fileUrl);
      }
    } 
    catch (Exception e) {}
    
    // Any failure here, including a null URL, is only logged. If it happens before the PACKAGE tag
    // is read, name stays null.
    try 
    {
      initPackage(url.openStream());
    } 
    catch (Exception ex) 
    {
      D.bug("Package Initialization Problem: \n"+ex);
    }
    
  }
  
  private void initCollections() 
  {
    modules = new Hashtable();
    moduleNames = new YList();
    packages = new YList();
  }
  
  /**
   * Reads the whole stream as text in the platform default charset, then tokenizes it. After an
   * IOException the text read so far is still parsed. The stream is closed in either case.
   */
  public void initPackage (InputStream in) 
  {
    StringBuffer buffer = new StringBuffer();
    try 
    {
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      for (int cb; (cb = br.read()) != -1;) {
        buffer.append((char)cb);
      }
      br.close();
    } 
    catch (IOException ioex) 
    {
      D.show(ioex);
      try { in.close(); } catch (IOException e) {}
    }
    
    XmlTokenizer xtok = new XmlTokenizer(buffer.toString());

    // The first PACKAGE tag names this package, or "NONAME" without a name attribute or without
    // the tag. Everything after it is parsed as this package's content.
    Properties p = TagReader.findTagProperties(xtok,"PACKAGE");
    D.bug(this,"PACKAGE properties:"+p);
    name = p == null ? "NONAME" : p.getProperty("name","NONAME");
    parseTags(xtok);
  }
  
  public static YPackage createPackage (String classpathName) 
  {
    return new YPackage(ResourceResolver.getClassPathResource(classpathName));
  }

  /**
   * Consumes tags up to this package's /PACKAGE or the end of input. Unknown tags and closing tags
   * other than /PACKAGE, such as /MODULE, match no branch and are skipped.
   */
  void parseTags (XmlTokenizer xtok) 
  {
    D.bug(this,">>>initPackage(XMLTok)");
    
    for (;;) 
    {
      Properties props = new Properties();
      String nextTag = TagReader.readTagName(xtok,props);
      D.bug(this,"TAG properties:"+props);    
      D.bug(this,"nextTag = "+nextTag);
      if (nextTag == null) break;
      
      if (nextTag.equals("/PACKAGE")) break;
      
      if (nextTag.equals("PACKAGE")) 
      {
        String external = props.getProperty("external");
        String stable = props.getProperty("stable");
        String pClass = props.getProperty("class");
        D.bug(this,"pClass="+pClass+" external="+external+" stable="+stable);
        
        // Boolean.valueOf counts only "true" (in any case) as true. Any other value, e.g. "yes",
        // drops the element up to the next /PACKAGE. A missing stable attribute keeps it.
        if (stable != null && !Boolean.valueOf(stable).booleanValue()) {
          TagReader.findTagProperties(xtok,"/PACKAGE");
          continue;
        }
        
        if (external != null) 
        {
          // An external package is a classpath resource path. The referenced document is parsed as
          // a package of its own, and this element's body is skipped.
          InputStream extStream = getClass().getClassLoader().getResourceAsStream(external);
          if (extStream != null) { // external 
            addPackage(new YPackage(extStream));
          } else {
            System.err.println("Cannot find referenced Package: "+external);
          }
          TagReader.findTagProperties(xtok,"/PACKAGE");
        }
        else if (pClass != null) 
        {
          try 
          {
            // Created through a public no-arg constructor. Any failure is only logged and drops
            // the package.
            addPackage((YPackage)Class.forName(pClass).newInstance());
          } 
          catch (Exception ex) {
            D.bug(this,"Can't load package "+pClass);
          }
        }
        else
        {
          // The child parses up to and including its own /PACKAGE, so this loop resumes after it.
          YPackage p2 = new YPackage(props.getProperty("name","NONAME"));
          p2.parseTags(xtok);
          addPackage(p2);
        }
      }
      else if (nextTag.equals("MODULE")) 
      {
        String stable = props.getProperty("stable");
        String classname = props.getProperty("class");
        String name      = props.getProperty("name");
        D.bug(this,"classname="+classname+" name="+name+" stable="+stable);        
        if (classname != null) 
        {
          // Only loading is checked here; instantiation waits for getModule. NoClassDefFoundError
          // is an Error rather than an Exception, so it needs its own catch.
          try 
          {
            Class.forName(classname);
          } 
          catch (Exception ex) 
          {
            TagReader.findTagProperties(xtok,"/MODULE");
            continue;
          }
          catch (NoClassDefFoundError ce)
          {
            TagReader.findTagProperties(xtok,"/MODULE");
            continue;
          }
        }
        
        if (stable != null && !Boolean.valueOf(stable).booleanValue()) 
        {
          TagReader.findTagProperties(xtok,"/MODULE");
          continue;
        }
        
        // A module without a class is dropped. Without a name attribute, the label is the
        // unqualified class name.
        if (classname == null) continue;
        if (name != null) {
          addModule(name,classname);
        } else {
          addModule(classname);
        }
      }
    }
    D.bug(this,"<<<initPackage(XMLTok)");
  }
  
  public String getName () {
    return name;
  }
  
  /**
   *  Returns initialized module or null if no module with
   *  this name exists or module cannot be initialized.
   */
  public YModule getModule (String moduleName) {
    // The first successful request replaces the stored class name with the instance, so later
    // calls return the same object. A failed instantiation leaves the class name, and each later
    // call retries.
    Object m = modules.get(moduleName);
    if (m instanceof YModule) {
      return (YModule)m;
    } 
    else if (m instanceof String) 
    {
      try 
      {
        YModule ext = (YModule)Class.forName((String)m).newInstance();
        modules.remove(moduleName);
        modules.put(moduleName,ext);
        return ext;
      } 
      catch (Exception ex)
      {
        return null;
      }
    }
    return null;
  }
  
  public YCursor getModuleNames () {
    return moduleNames.cursor();
  }
  
  public YCursor getPackages () {
    return packages.cursor();
  }
  
  /**
   * The live table; its values are YModule instances or class names not yet instantiated.
   */
  public Hashtable getModules ()
  {
    return modules;
  }
  
  /**
   *  Adds the specified Module to this Package under
   *  its module name.
   */
  public void addModule (YModule m) {
    addModule(m.getModuleName(),m);
  }
  
  /**
   *  Adds the specified Module to this Package with the
   *  specified label.
   */
  public void addModule (String moduleName, YModule m) 
  {
    // Hashtable rejects null keys and values, so the name and module must be non-null.
    modules.put(moduleName,m);
    moduleNames.add(moduleName);
    // With null old and new values PropertyChangeSupport always fires, so listeners must re-read
    // the lists themselves.
    propertyChangeSupport.firePropertyChange("moduleList",null,null);
  }
  
  /**
   *  Adds the module with the specified classname to this Package. 
   *  The unqualified classname will be the Label of the Module added.
   */
  public void addModule (String moduleClassname) 
  {
    // "a.b.Foo" gets the label "Foo"; a name without a dot is used whole.
    int pos = moduleClassname.lastIndexOf('.');
    if (pos < 0) 
    {
      addModule(moduleClassname,moduleClassname);
      return;
    }
    addModule(moduleClassname.substring(pos+1,moduleClassname.length()),moduleClassname);
  }
  
  /**
   *  Adds the module with the specified classname to this Package
   *  under the specified name.
   *  The moduleClassname is in searchpath and package-notation;
   *  the module is instantiated when it is first requested.
   *  The name is the user-Label for that Module which will be 
   *  used in the Menus.
   */
  public void addModule (String moduleName, String moduleClassname) 
  {
    modules.put(moduleName,moduleClassname);
    moduleNames.add(moduleName);
    propertyChangeSupport.firePropertyChange("moduleList",null,null);
  }
  
  /**
   *  Removes the module with the specified moduleName
   *  from this Package.
   */
  public void removeModule (String moduleName) 
  {
    modules.remove(moduleName);
    moduleNames.remove(moduleName);
    propertyChangeSupport.firePropertyChange("moduleList",null,null);
  }
  
  /**
   *  Adds an other Package as reference to this
   *  Package.
   */
  public void addPackage (YPackage pack) {
    packages.add(pack);
    propertyChangeSupport.firePropertyChange("packageList",null,null);
  }
  
  /**
   *  Removes a referenced Package from this
   *  Package.
   */
  public void removePackage (YPackage pack) {
    packages.remove(pack);
    propertyChangeSupport.firePropertyChange("packageList",null,null);
  }
  
  
  public javax.swing.JMenu createMenu (YPackageMenuListener l) {
    YPackageMenu ypm = new YPackageMenu(this,l);
    return ypm.createMenu();
  }
  
  public void addToMenu (javax.swing.JMenu menu, YPackageMenuListener l) {
    YPackageMenu ypm = new YPackageMenu(this,l);
    ypm.addToMenu(menu);
  }
  
  public void listModules () {
    System.out.println("package "+getName()+": currently loaded modules:");
    // Keys come in the Hashtable's order, not the order in which modules were added.
    for (java.util.Enumeration keys = modules.keys(); keys.hasMoreElements();) 
    {
      String module = (String)(keys.nextElement());
      System.out.println(" "+module);
    }
  }
  
  /**
   *  Adds the specified PropertyChangeListener to this
   *  Package. PropertyChangeListeners will be notified
   *  if elements (Modules or Packages) have been added
   *  or removed.
   */
  public void addPropertyChangeListener (java.beans.PropertyChangeListener aListener) {
    propertyChangeSupport.addPropertyChangeListener(aListener);
  }
  
  /**
   *  Removes the PropertyChangeListener from this Package
   *  so that it will not be notified of changes anymore.
   */
  public synchronized void removePropertyChangeListener (java.beans.PropertyChangeListener aListener) {
    propertyChangeSupport.removePropertyChangeListener(aListener);
  }
}
