package y.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Ties the enabled state of option items to the values of others.
 */
public class ConstraintManager {
  private final OptionHandler handler;

  public ConstraintManager(OptionHandler handler) {
    this.handler = handler;
  }

  /** Enables target exactly while the value of source equals value, now and after each change. */
  public void setEnabledOnValueEquals(final String source, final Object value, final String target) {
    handler.setEnabled(target, value.equals(handler.get(source)));
    handler.listeners.add(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if (source.equals(e.getPropertyName())) {
          handler.setEnabled(target, value.equals(e.getNewValue()));
        }
      }
    });
  }
}
