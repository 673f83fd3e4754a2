// Stand-in for JBuilder's VerticalFlowLayout, which no registry serves: lays out the
// container's visible children in one column, top to bottom, each at its preferred
// height across the container's width, with a small gap.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
  int vgap = 5;

  public VerticalFlowLayout() {
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    Dimension d = new Dimension(0, vgap);
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        Dimension p = c.getPreferredSize();
        d.width = Math.max(d.width, p.width);
        d.height += p.height + vgap;
      }
    }
    d.width += in.left + in.right;
    d.height += in.top + in.bottom;
    return d;
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int width = parent.getWidth() - in.left - in.right;
    int y = in.top + vgap;
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        int h = c.getPreferredSize().height;
        c.setBounds(in.left, y, width, h);
        y += h + vgap;
      }
    }
  }
}
