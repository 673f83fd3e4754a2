/*
 * Builds the main window from the arguments and shows it centred.
 */
package belvadex;

public class Application1 {
  public static void main(String[] args) {
    Frame1 frame = new Frame1(args);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
