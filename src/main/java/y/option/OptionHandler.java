package y.option;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Named option items with values, each enabled or not, and an editor dialog for them.
 */
public class OptionHandler {
  private final String name;
  private final LinkedHashMap items = new LinkedHashMap();
  /** Told of each value change, in the order added. */
  final ArrayList listeners = new ArrayList();

  private static class Item {
    Object value;
    String[] values;
    boolean enabled = true;
  }

  public OptionHandler(String name) {
    this.name = name;
  }

  /** Adds an item whose value is one of the values, the selected one at first. */
  public void addEnum(String name, String[] values, int selected) {
    addItem(name, values[selected]).values = values;
  }

  public void addString(String name, String value) {
    addItem(name, value);
  }

  public void addBool(String name, boolean value) {
    addItem(name, Boolean.valueOf(value));
  }

  private Item addItem(String name, Object value) {
    Item item = new Item();
    item.value = value;
    items.put(name, item);
    return item;
  }

  private Item getItem(String name) {
    Item item = (Item) items.get(name);
    if (item == null) {
      throw new IllegalArgumentException("No option " + name);
    }
    return item;
  }

  public Object get(String name) {
    return getItem(name).value;
  }

  /** The value of a string item, or the selected value of an enum item. */
  public String getString(String name) {
    return (String) get(name);
  }

  public boolean getBool(String name) {
    return ((Boolean) get(name)).booleanValue();
  }

  /** Sets the value; an enum item takes one of its values. */
  public void set(String name, Object value) {
    Item item = getItem(name);
    if (item.values != null && !Arrays.asList(item.values).contains(value)) {
      throw new IllegalArgumentException(value + " is no value of " + name);
    }
    Object oldValue = item.value;
    item.value = value;
    PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, value);
    for (int i = 0; i < listeners.size(); i++) {
      ((PropertyChangeListener) listeners.get(i)).propertyChange(event);
    }
  }

  public boolean isEnabled(String name) {
    return getItem(name).enabled;
  }

  void setEnabled(String name, boolean enabled) {
    getItem(name).enabled = enabled;
  }

  /**
   * Shows a modal dialog with a labelled control per item, which edits the values live.
   * Answers true on OK; on Cancel the old values are put back and false is answered.
   */
  public boolean showEditor() {
    LinkedHashMap oldValues = new LinkedHashMap();
    ArrayList controls = new ArrayList();
    JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
    for (Iterator it = items.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      oldValues.put(entry.getKey(), ((Item) entry.getValue()).value);
      Control control = new Control((String) entry.getKey());
      panel.add(new JLabel((String) entry.getKey()));
      panel.add(control.component);
      controls.add(control);
    }
    listeners.addAll(controls);
    int answer = JOptionPane.showConfirmDialog(null, panel, name, JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.PLAIN_MESSAGE);
    listeners.removeAll(controls);
    if (answer == JOptionPane.OK_OPTION) {
      return true;
    }
    for (Iterator it = oldValues.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      set((String) entry.getKey(), entry.getValue());
    }
    return false;
  }

  /** The editor control of an item: writes its value and follows its enabled state. */
  private class Control implements ActionListener, DocumentListener, PropertyChangeListener {
    final String key;
    final JComponent component;

    Control(String key) {
      this.key = key;
      Item item = getItem(key);
      if (item.values != null) {
        JComboBox box = new JComboBox(item.values);
        box.setSelectedItem(item.value);
        box.addActionListener(this);
        component = box;
      } else if (item.value instanceof Boolean) {
        JCheckBox box = new JCheckBox("", getBool(key));
        box.addActionListener(this);
        component = box;
      } else {
        JTextField field = new JTextField(getString(key), 12);
        field.getDocument().addDocumentListener(this);
        component = field;
      }
      propertyChange(null);
    }

    public void actionPerformed(ActionEvent e) {
      set(key, component instanceof JComboBox ? ((JComboBox) component).getSelectedItem()
          : (Object) Boolean.valueOf(((JCheckBox) component).isSelected()));
    }

    public void insertUpdate(DocumentEvent e) {
      set(key, ((JTextField) component).getText());
    }

    public void removeUpdate(DocumentEvent e) {
      insertUpdate(e);
    }

    public void changedUpdate(DocumentEvent e) {
      insertUpdate(e);
    }

    public void propertyChange(PropertyChangeEvent e) {
      component.setEnabled(isEnabled(key));
    }
  }
}
