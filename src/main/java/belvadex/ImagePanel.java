/*
 * Panel that paints its icon at the top-left corner and prefers exactly the icon's size, so
 * layouts give it room for the whole image.
 */
package belvadex;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ImagePanel extends JPanel {
  ImageIcon icon;

  public ImagePanel(ImageIcon icon) {
    this.icon = icon;
    setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    icon.paintIcon(this, g, 0, 0);
  }
}
