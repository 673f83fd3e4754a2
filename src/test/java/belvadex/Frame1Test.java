/*
 * Tests for the uninstaller window, each built on a temporary folder of uninstall files. They
 * check which components are listed and ticked, how clicks toggle entries and switch pages, and
 * what a run of the worker deletes, runs or keeps on disk. They also check the final message the
 * worker shows.
 */
package belvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Frame1Test {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Creates parent folders first so nested paths such as app/lib/sub work, and returns the file so
   * a test can later check whether it still exists.
   */
  File write(String name, String text) throws IOException {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  /**
   * The temporary root is the only argument, so the frame scans that folder for uninstall files.
   */
  Frame1 open() {
    return new Frame1(new String[] { tmp.getRoot().getPath() });
  }

  JCheckBox entry(Frame1 frame, int index) {
    return (JCheckBox) frame.lsmdComponent.getElementAt(index);
  }

  // The worker ends in a modal message dialog, whose OK ends the JVM: read
  // its message and leave it open.
  String message(Frame1 frame) throws Exception {
    // Polls 200 times with 50 ms sleeps, about ten seconds, and returns null if no showing dialog
    // owned by the frame appears.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.getOwner() == frame && w.isShowing()) {
          // The option pane is the dialog content pane's first child, and the "" + turns any
          // message object, even null, into text.
          return "" + ((JOptionPane) ((JDialog) w).getContentPane()
              .getComponent(0)).getMessage();
        }
      }
      Thread.sleep(50);
    }
    return null;
  }

  @Test
  public void listsNonEmptyUninstallFilesAllTicked() throws Exception {
    // The empty uninst_3 and the non-matching readme are expected to be left out, leaving two
    // entries.
    write("uninst_0.4.1.isu", "F x\n");
    write("uninst_1.isu", "F y\n");
    write("uninst_3.isu", "");
    write("readme.txt", "text");
    Frame1 frame = open();
    assertEquals(2, frame.lsmdComponent.getSize());
    String names = "";
    for (int i = 0; i < 2; i++) {
      assertTrue(entry(frame, i).isSelected());
      names += "[" + entry(frame, i).getText() + "]";
    }
    assertTrue(names, names.contains("[RAID Manager 4.1]"));
    assertTrue(names, names.contains("[RAID Agent]"));
  }

  @Test
  public void clickingAnEntryTogglesIt() throws Exception {
    write("uninst_1.isu", "F y\n");
    Frame1 frame = open();
    // The click handler takes a null event and flips the selected row's box, so two clicks restore
    // it.
    frame.listCom.setSelectedIndex(0);
    frame.listCom_mouseClicked(null);
    assertFalse(entry(frame, 0).isSelected());
    frame.listCom_mouseClicked(null);
    assertTrue(entry(frame, 0).isSelected());
  }

  @Test
  public void nextAndBackSwitchPages() throws Exception {
    Frame1 frame = open();
    // Next and Back share one button whose text flips, and Uninstall is visible only on the page
    // Next opens.
    frame.butNext.doClick();
    assertSame(frame.getContentPane(), frame.panCenter.getParent());
    assertEquals("Back", frame.butNext.getText());
    frame.butNext.doClick();
    assertSame(frame.getContentPane(), frame.panList.getParent());
    assertEquals("Next", frame.butNext.getText());
    assertFalse(frame.butUninstall.isVisible());
    frame.butNext.doClick();
    assertTrue(frame.butUninstall.isVisible());
  }

  @Test
  public void startsWithNoFolder() {
    Frame1 frame = new Frame1(new String[0]);
    // With no folder argument the list stays empty and the button panel holds three components.
    assertEquals(3, frame.panButton.getComponentCount());
    assertEquals(0, frame.lsmdComponent.getSize());
  }

  @Test
  public void uninstallsTickedComponentsOnly() throws Exception {
    String root = tmp.getRoot().getPath() + File.separator;
    File file = write("app/a.txt", "a");
    // The folder holds a subfolder and a link to outside, yet outside/e.txt must survive, so
    // deletion must not follow the link.
    File dir = write("app/lib/sub/b.txt", "b").getParentFile().getParentFile();
    File skipped = write("app/c.txt", "c");
    File other = write("agent/d.txt", "d");
    File outside = write("outside/e.txt", "e");
    Files.createSymbolicLink(new File(dir, "link").toPath(),
        outside.getParentFile().toPath());
    // The test expects the blank line and the bare F to be ignored, F and D to delete, R to run
    // the command, and "F" glued to a path to be skipped.
    File uf = write("uninst_0.4.1.isu", "\nF\nF " + file + "\nD " + dir
        + "\nR touch " + root + "ran\nF" + skipped + "\n");
    File uf1 = write("uninst_1.isu", "F " + other + "\n");
    Frame1 frame = open();
    for (int i = 0; i < 2; i++) {
      // Unticking RAID Agent, read from uninst_1, must leave d.txt and that uninstall file in
      // place.
      if (entry(frame, i).getText().equals("RAID Agent")) {
        entry(frame, i).setSelected(false);
      }
    }
    frame.butUninstall_mouseClicked(null);
    uninstallprocess started = frame.uinp;
    frame.butUninstall_mouseClicked(null);
    // A second click during a run keeps the same worker rather than starting another.
    assertSame(started, frame.uinp);
    assertEquals("Uninstall successfully ", message(frame));
    assertFalse(uf.exists());
    assertFalse(file.exists());
    assertFalse(dir.exists());
    assertTrue(new File(root + "ran").exists());
    assertTrue(skipped.exists());
    assertTrue(other.exists());
    assertTrue(uf1.exists());
    assertTrue(outside.exists());
  }

  @Test
  public void reportsAFailedUninstall() throws Exception {
    // An R line with an empty command must fail, and a failed run keeps its uninstall file.
    File uf = write("uninst_1.isu", "R \n");
    Frame1 frame = open();
    frame.butUninstall_mouseClicked(null);
    assertTrue(message(frame).startsWith("Uninstall Failed"));
    assertTrue(uf.exists());
  }
}
