/*
 * Carries out the removal on a background thread started by the constructor. run() first stops and
 * unregisters the two agent services in a way that depends on the operating system name. It then
 * walks the frame's checkbox list, rebuilds the uninstall file name of each ticked box from its
 * label and the frame's which array, and executes that file line by line while advancing the
 * frame's progress bar. Each processed file is deleted afterwards, and a final dialog reports
 * success or failure before the JVM exits. The active flag is read by Frame1 to refuse window
 * closing while this object exists.
 */
package belvadex;

import InforTrend.InforTrend_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

class uninstallprocess implements Runnable {
  /**
   * Characters handled so far in the current uninstall file; divided by filesize it gives the
   * percent shown, so 500 of 2000 bytes shows 25.
   */
  long progressnumber = 0;
  public Thread progressThread;
  BufferedReader uninstallfile = null;
  String installdir;
  long filesize;
  /**
   * Read by Frame1.processWindowEvent; because it is true from construction, window closing stays
   * blocked for the whole run.
   */
  boolean active = true;
  String localOsName = null;
  Frame1 frame1;

  public uninstallprocess(Frame1 frame1, String installdir, String localOsName) {
    this.installdir = installdir;
    this.localOsName = localOsName;
    this.frame1 = frame1;
    while (progressThread != null && progressThread.isAlive()) {
      try {
        Thread.sleep(100);
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
    }
    // run() executes on this thread, so the constructor returns to the Swing click handler
    // immediately.
    progressThread = new Thread(this);
    progressThread.start();
  }

  void delRegistryKey(InforTrend_2 myinfortrend, String deleteKeyName) {
    myinfortrend.DeleteKey(deleteKeyName);
  }

  /**
   * Interruption is swallowed, so the pause may end early but never throws.
   */
  void delay(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }

  // run the command in the console
  void runCommand(String cmd) {
    String outputString = null;
    // Runtime.exec(String) splits cmd on whitespace into program and arguments; every failure is
    // printed and swallowed, so callers carry on whatever the command's outcome.
    try {
      // execute the command
      Process p = Runtime.getRuntime().exec(cmd);
      // wait until the process finished
      p.waitFor();

      // Output is read only after the process has ended, and only its first 100 bytes are kept;
      // outputString appears in the InterruptedException message and nowhere else.
      DataInputStream dis = new DataInputStream(p.getInputStream());
      byte[] b = new byte[100];
      dis.read(b);
      outputString = (new String(b)).trim();

      p.destroy();
    } catch (IOException e) {
      System.err.println("IOException found");
    } catch (SecurityException e) {
      System.err.println("securityException");
    } catch (InterruptedException e) {
      System.err.println("InterruptedException (" + outputString + ")");
    } catch (NumberFormatException e) {
      System.err.println("NumberFormatException e");
    }
  }

  // remove the lines containing includestr from the given file
  // (e.g. /etc/inittab), using a new temporary file in /tmp as a copy
  void removeentry(String filename, String includestr) {
    BufferedReader input;
    BufferedWriter output;
    String buffer = null;

    try {
      (new File("/tmp")).mkdir();

      input = new LineNumberReader(new FileReader(filename));

      // The filtered copy is written to /tmp, created above if missing, under a unique name from
      // createTempFile.
      File tmpfile = File.createTempFile(".infortrenddevlink", ".tab",
          new File("/tmp"));
      output = new BufferedWriter(new FileWriter(tmpfile));
      while ((buffer = input.readLine()) != null) {
        // Matching is by substring anywhere in the line, not just at its start.
        if (buffer.indexOf(includestr) < 0) { // not included
          output.write(buffer);
          output.newLine();
          output.flush();
        }
      }
      input.close();
      output.close();

      // copy the filtered temporary file back over the original file
      runCommand("cp -f " + tmpfile + " " + filename);
      // runCommand waits for cp to finish, so the temporary copy can be deleted right away.
      tmpfile.delete();

    } catch (IOException ioex) {
      ioex.printStackTrace();
    }
  }

  void rmDir(String path) {
    File f = new File(path);
    if (f.exists()) {
      // Contents go first because File.delete cannot remove a non-empty directory; a symbolic link
      // to a directory is not followed, so only the link is deleted and its target is kept.
      if (f.isDirectory() && Files.isSymbolicLink(f.toPath()) == false) {
        String[] children = f.list();
        for (int i = 0; i < children.length; i++) {
          rmDir(f.getAbsolutePath() + File.separator + children[i]);
        }
      }
      // The delete result is ignored, so whatever cannot be removed is left behind without a
      // message.
      f.delete();
    }

  }

  // uninstall process
  public void run() {
    String uf = "";
    // Kept unless an error below replaces it; when several components fail, the last failure is
    // the one reported.
    String message = "Uninstall successfully ";
    try {
      // Services are stopped before any files are removed, with steps chosen by the upper-cased
      // os.name.
      if (localOsName.startsWith("WIN")) {
        InforTrend_2 myinfortrend = new InforTrend_2();
        myinfortrend.DoStopSvc("RAID-Agent");
        myinfortrend.DoStopSvc("Root-Agent");
        myinfortrend.DelSvc("RAID-Agent");
        myinfortrend.DelSvc("Root-Agent");
      } else if (localOsName.startsWith("LINUX")) {
        runCommand("/etc/rc.d/rc3.d/S101raidagent stop");
        runCommand("/etc/rc.d/rc3.d/S101rootagent stop");
        runCommand("rm /etc/rc.d/rc3.d/S101raidagent -f");
        runCommand("rm /etc/rc.d/rc3.d/S101rootagent -f");
        runCommand("rm /etc/rc.d/rc5.d/S101raidagent -f");
        runCommand("rm /etc/rc.d/rc5.d/S101rootagent -f");
      } else if (localOsName.startsWith("AIX")) {
        // remove the startup entries and stop the services
        removeentry("/etc/inittab", "ifpa:2345:once:");
        removeentry("/etc/inittab", "ifsa:2345:once:");
        removeentry("/etc/inittab", "ifpc:2345:once:");
        runCommand("kill -9 `ps -e|grep primary`");
        runCommand("kill -9 `ps -e|grep secondar`");
        runCommand("kill -9 `ps -e|grep npc`");
      } else if (localOsName.startsWith("SUNOS")) {
        runCommand("/etc/rc3.d/S101raidagent stop");
        runCommand("/etc/rc3.d/S101rootagent stop");
        runCommand("rm /etc/rc3.d/S101raidagent -f");
        runCommand("rm /etc/rc3.d/S101rootagent -f");
      } else if (localOsName.startsWith("MAC OS X")) {
        runCommand("SystemStarter stop RootAgent");
        runCommand("rm -fR /System/Library/StartupItems/RootAgent");
      }
      frame1.pbarUninstall.setVisible(true);
      for (int i = 0; i < frame1.lsmdComponent.getSize(); i++) {
        JCheckBox checkbox = ((JCheckBox) frame1.lsmdComponent.getElementAt(i));
        /* Retrieve the checkbox at the specified index */
        String s = "";
        if (checkbox.isSelected()) { /* If the checkbox is selected */
          System.err.println("uninstall " + checkbox.getText());
          int j = 0;
          // Finds the entry of which whose label starts the checkbox text; the first match wins,
          // so the mapping depends on the order of which.
          while ((j < frame1.which.length)
              && (checkbox.getText().startsWith(frame1.getSets(frame1.which[j])) == false))
            j++;
          if (j < frame1.which.length) {
            uf = "uninst_";
            if (j == 0) /* for multi raid BOX scene */{
              // Reverses getUninstallList: for label X and text X 2.1 the version is 2.1 and the
              // file is uninst_0.2.1.isu, while other indexes give names such as uninst_3.isu; the
              // label is used here as a regular expression.
              String ver = checkbox.getText().replaceAll(
                  frame1.getSets(frame1.which[0]) + " ", "");
              uf += j + "." + ver + ".isu";
            } else {
              uf += j + ".isu";
            }
            System.err.println("get uninstall file " + uf);
            try {
              // filesize counts every byte including line breaks, while progressnumber counts only
              // line characters, so the bar stays below 100 until it is set after the loop.
              filesize = new File(installdir + uf).length();
              progressnumber = 0;
              uninstallfile = new BufferedReader(new FileReader(installdir
                  + uf));
              frame1.labComName
                  .setText("Uninstall Components of " + checkbox.getText());
              // each line is "<type> <argument>": F/L file, K registry key,
              // R command, D directory
              while (true) {
                s = uninstallfile.readLine();
                if (s == null) break;
                // Lines shorter than two characters or without a space after the type letter are
                // skipped and add nothing to the progress.
                if (s.length() < 2 || s.charAt(1) != ' ') continue;
                progressnumber += s.length();
                // F and L lines both delete a single file; the path is everything after the type
                // letter and the space.
                if (s.charAt(0) == 'F'
                    || s.charAt(0) == 'L') {
                  System.out.println(s.substring(2));
                  new File(s.substring(2)).delete();
                }
                if (s.charAt(0) == 'K') {
                  InforTrend_2 myinfortrend = new InforTrend_2();
                  delRegistryKey(myinfortrend, s.substring(2));
                }
                // R lines run the rest of the line through runCommand, which waits for the command
                // to end.
                if (s.charAt(0) == 'R') {
                  runCommand(s.substring(2));
                }
                if (s.charAt(0) == 'D') {
                  System.out.println(s.substring(2));
                  rmDir(s.substring(2));
                }
                frame1.pbarUninstall
                    .setValue((int) (progressnumber * 100 / filesize));
                // A fixed 50 ms pause per line paces the progress display, so long uninstall files
                // take noticeably longer.
                delay(50);
              }
              active = true;
              frame1.pbarUninstall.setValue(100);
              uninstallfile.close();
              // Deleting the processed file keeps it from being listed again.
              new File(installdir + File.separator + uf).delete();
            } catch (IOException e) {
              e.printStackTrace();
              message = "Uninstall Failed, " + e;
            }
          }
        }
      }
    } catch (Exception e) {
      message = "Uninstall Failed, " + e;
      active = true;
    }
    // The dialog blocks this worker thread until it is dismissed, after which the JVM exits.
    JOptionPane.showMessageDialog(frame1, message,
        "Uninstall Message", JOptionPane.PLAIN_MESSAGE);
    System.exit(0);
    active = false;
  } /* end run */
}
