/*
 * Forwards action events from the Next/Back button to Frame1.butNext_actionPerformed, which swaps
 * the page shown.
 */
package belvadex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame1_butNext_actionAdapter implements ActionListener {
  Frame1 adaptee;

  Frame1_butNext_actionAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.butNext_actionPerformed(e);
  }

}
