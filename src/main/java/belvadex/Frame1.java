/*
 * Builds the uninstaller window. It finds the installation directory (a registry value on Windows,
 * the working directory on Mac OS X, the first command-line argument elsewhere) and lists each
 * non-empty uninst_ file found there as a pre-ticked checkbox, so the user can choose which
 * components to remove. Display strings and image paths come from the properties in sets, with
 * setsDef filling any missing key. Next and Back swap the centre of the window between the
 * component list and the progress panel. Uninstall hands installdir, the list model and the
 * progress widgets to an uninstallprocess that runs on its own thread. The small adapter classes
 * at the end only forward listener callbacks to the frame's handler methods.
 */
package belvadex;

import InforTrend.InforTrend_2;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import tool.UnicodeProperties;

public class Frame1 extends JFrame {
  String[] args = null;
  JButton butUninstall = new JButton();
  JButton butQuit = new JButton();
  JButton butNext = new JButton();
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JPanel panButton = new JPanel();
  JPanel panCenter = new JPanel();
  JPanel panTopImage = new JPanel();
  /**
   * In the constructor lang is pointed at the same object as langDef, so both lookups in
   * getProperty read the bundled English file.
   */
  public UnicodeProperties lang = new UnicodeProperties();
  public UnicodeProperties langDef = new UnicodeProperties();
  /**
   * Replaced by setsDef when customize.sets cannot be read; otherwise keys missing from it still
   * fall back to setsDef through getSets.
   */
  public Properties sets = new Properties();
  public Properties setsDef = new Properties();
  public static String theme = "default_theme"; // default theme
  /**
   * The digit after uninst_ in an uninstall file name indexes this array, and each entry is a key
   * whose getSets value becomes the checkbox label; uninstallprocess.run uses the same array to
   * turn a label back into a file name, so entries must keep their positions.
   */
  String[] which = { "RAID-Watch", "RAID-Agent", "Root-Agent",
      "Configuration-Client", "System-files", "Sun/Solaris/AIX-Drivers" };
  ImagePanel imgTop;
  JTextPane txtMsg = new JTextPane();
  JProgressBar pbarUninstall = new JProgressBar();
  JLabel labComStatus = new JLabel();
  JLabel labComName = new JLabel();
  /**
   * Set once in jbInit; on Mac OS X and on the argument path it ends with a file separator,
   * because file names are appended to it directly.
   */
  static String installdir;
  /**
   * Holds the JCheckBox objects themselves, not strings; CellRenderer draws them and
   * uninstallprocess reads their ticked state and text.
   */
  public DefaultListModel lsmdComponent;
  /**
   * Stays null until Uninstall is clicked; processWindowEvent checks it before letting the window
   * close.
   */
  uninstallprocess uinp = null;
  String localOsName = System.getProperty("os.name").toUpperCase();

  BorderLayout blayThis;
  FlowLayout flayTopImage;
  VerticalFlowLayout vlayCenter;
  FlowLayout flayButton;
  JPanel panList;
  VerticalFlowLayout vlayList;
  JLabel labList;
  JScrollPane scpaList;
  JList listCom;

  public Frame1(String[] args) {
    this.args = args;
    try {
      langDef.load(Frame1.class
          .getResourceAsStream("uninstall.en.lang"));
      lang = langDef;

      setsDef.load(Frame1.class.getResourceAsStream("default.sets"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    try {
      // A relative path, so it is looked up in the JVM's working directory; any failure, a missing
      // file included, leaves sets pointing at setsDef.
      FileInputStream customize = new FileInputStream("customize.sets");
      sets.load(customize);
      customize.close();
    } catch (Exception ex) {
      sets = setsDef;
    }
    // Makes window events reach processWindowEvent, which decides whether a close request is
    // passed on.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {

      // jbInit also resolves installdir and fills the list; an exception thrown there, such as one
      // from an uninstall file name it cannot parse, is printed and the constructor still returns.
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // METHODS
  void butNext_actionPerformed(ActionEvent e) {
    // The button's own label holds the page state: Next means the list is showing, any other label
    // means the progress panel is.
    if (butNext.getText().equals("Next")) {
      this.getContentPane().remove(panList);
      this.getContentPane().add(panCenter, BorderLayout.CENTER);
      butUninstall.setVisible(true);
      butNext.setText("Back");
    } else {
      this.getContentPane().remove(panCenter);
      this.getContentPane().add(panList, BorderLayout.CENTER);
      butUninstall.setVisible(false);
      butNext.setText("Next");
    }
    this.repaint();
  }

  public ImageIcon getImageIcon(String propName) {
    ImageIcon icon = null;
    // A file on disk under installdir wins over the bundled resource of the same relative name;
    // with installdir /opt/u/ and a property value img/top.png the disk path is
    // /opt/u/img/top.png, and if no such file exists the resource img/top.png is resolved relative
    // to this class.
    String iconPath = installdir + sets.getProperty(propName);
    try {
      if (new File(iconPath).isFile()) {
        icon = new ImageIcon(iconPath);
      } else {
        icon = new ImageIcon(Frame1.class
            .getResource(sets.getProperty(propName)));
      }
    } catch (Exception ex) {
      System.err.println("icon (" + propName + "): " + iconPath);
    }
    // icon is still null only when the first attempt threw, for instance because sets lacks the
    // key; the path from setsDef is then tried as a resource.
    if (icon == null) {
      iconPath = setsDef.getProperty(propName);
      try {
        icon = new ImageIcon(Frame1.class.getResource(iconPath));
      } catch (Exception ex) {
        System.err.println("icon (" + propName + "): " + iconPath);
        ex.printStackTrace();
      }
    }
    return icon;
  }

  public String getProperty(String propName) {
    // Falls back to the bundled default and then to the literal not-defined, so callers never
    // receive null.
    return lang.getProperty(propName, langDef.getProperty(propName,
        "not-defined"));
  }

  String getRegistryValue(InforTrend_2 myinfortrend, String SubKey,
      String valuename) {
    return myinfortrend.GetValue(SubKey, valuename);
  }

  public String getSets(String propName) {
    // Markers in property values become line breaks: #P# turns into a blank line and #BR# into a
    // single break, so a value a#BR#b yields the two lines a and b.
    return sets.getProperty(propName, setsDef.getProperty(propName,
        "not-defined")).replaceAll("#P#", "\n\n").replaceAll("#BR#", "\n");
  }

  // uninstall files are named uninst_<index>[.<version>].isu
  private void getUninstallList() {
    File f = new File(installdir);
    String[] children = f.list();
    // Cleared first, so a repeat call rebuilds the list instead of appending duplicate boxes.
    lsmdComponent.removeAllElements();
    for (int i = 0; i < children.length; i++) {
      if (children[i].toLowerCase().startsWith("uninst_")) {
        File fi = new File(installdir + File.separator + children[i]);
        if (fi.length() > 0) /* skip empty uninstall files */ {
          // For uninst_0.2.1.isu this leaves tmp as 0.2.1, idx 0 and, below, version 2.1; for
          // uninst_3.isu it leaves 3 and idx 3.
          String tmp = children[i].toLowerCase().replaceAll("uninst_", "");
          tmp = tmp.replaceAll(".isu", "");
          // Only the first character is parsed, so the index must be a single digit inside the
          // bounds of which; otherwise parseInt or the array lookup throws out of jbInit.
          int idx = Integer.parseInt(tmp.substring(0, 1));
          JCheckBox jcheckbox = new JCheckBox();

          String name = getSets(which[idx]);
          // Index 0 can have several files side by side, so the version after the dot is appended
          // to keep their labels apart; uninstallprocess strips it off again to rebuild the file
          // name.
          if (idx == 0) {
            String ver = tmp.substring(2, tmp.length());
            name += " " + ver;
          }
          jcheckbox.setText(name);
          jcheckbox.setEnabled(true);
          jcheckbox.setSelected(true); /* default all is selected */
          lsmdComponent.addElement(jcheckbox);
        }
      }
    }
  }

  // INIT GUI
  Border border1;
  TitledBorder titledBorder1;

  private void jbInit() throws Exception {
    if (localOsName.startsWith("WIN")) {
      InforTrend_2 myinfortrend = new InforTrend_2();
      installdir = getRegistryValue(myinfortrend, "SOFTWARE\\Infortrend",
          "InstallPath");
      // Without this registry value there is nothing to locate, so the program stops here before
      // the window is shown.
      if (installdir == null) {
        JOptionPane.showMessageDialog(this,
            "Uninstall Failed, because can't find installation directory",
            "Uninstall Message", JOptionPane.PLAIN_MESSAGE);
        System.exit(0);
      }
    } else if (localOsName.startsWith("MAC OS X")) {
      installdir = "." + File.separator;
    } else {
      // With no argument installdir is null; butUninstall_mouseClicked stops with a message in
      // that case.
      installdir = args.length == 0 ? null : args[0] + File.separator;
    }
    // Needs installdir already set, since getImageIcon prefixes it to the configured path.
    imgTop = new ImagePanel(getImageIcon("uninstall-pic"));

    blayThis = new BorderLayout();
    flayTopImage = new FlowLayout();
    vlayCenter = new VerticalFlowLayout();
    flayButton = new FlowLayout();
    panList = new JPanel();
    vlayList = new VerticalFlowLayout();
    labList = new JLabel();
    scpaList = new JScrollPane();
    lsmdComponent = new DefaultListModel();
    listCom = new JList(lsmdComponent);
    border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(
        148, 145, 140));
    titledBorder1 = new TitledBorder("");
    this.setResizable(false);
    this.setSize(new Dimension(500, 400));
    this.setTitle(getSets("Uninstall_Title"));
    this.addWindowListener(new Frame1_this_windowAdapter(this));
    this.getContentPane().setLayout(blayThis);
    panButton.setBorder(border1);
    panButton.setLayout(flayButton);
    butUninstall.addMouseListener(new Frame1_butUninstall_mouseAdapter(this));
    butUninstall.setLabel("Uninstall");
    butQuit.addMouseListener(new Frame1_butQuit_mouseAdapter(this));
    butQuit.setLabel("Quit");
    panTopImage.setVisible(true);
    panTopImage.setLayout(flayTopImage);
    panCenter.setVisible(true);
    panCenter.setLayout(vlayCenter);
    imgTop.setForeground(Color.black);
    txtMsg.setBackground(SystemColor.activeCaptionBorder);
    txtMsg.setFont(new Font("Dialog", Font.PLAIN, 15));
    txtMsg.setRequestFocusEnabled(false);
    txtMsg.setEditable(false);
    txtMsg
        .setText("Click Uninstall button to remove all components from installation");
    txtMsg.setPreferredSize(new Dimension(300, 100));
    pbarUninstall.setRequestFocusEnabled(false);
    labComStatus.setFont(new Font("Dialog", Font.PLAIN, 12));
    labComStatus.setHorizontalAlignment(SwingConstants.CENTER);
    labComStatus.setHorizontalTextPosition(SwingConstants.CENTER);
    labComStatus.setVerticalAlignment(SwingConstants.CENTER);
    labComStatus.setVerticalTextPosition(SwingConstants.CENTER);
    labComName.setFont(new Font("Dialog", Font.PLAIN, 14));
    labComName.setText("");
    flayButton.setAlignment(FlowLayout.RIGHT);
    panList.setLayout(vlayList);
    labList.setText("jLabel1");
    butNext.setLabel("Next");
    butNext.addActionListener(new Frame1_butNext_actionAdapter(this));
    listCom.addMouseListener(new Frame1_listCom_mouseAdapter(this));

    panList.add(labList, null);
    panList.add(scpaList, null);
    this.getContentPane().add(panTopImage, BorderLayout.NORTH);
    panTopImage.add(imgTop, null);
    panCenter.add(txtMsg, null);
    panCenter.add(pbarUninstall, null);
    panCenter.add(labComName, null);
    panCenter.add(labComStatus, null);
    imgTop.setLayout(null);
    this.getContentPane().add(panButton, BorderLayout.SOUTH);
    panButton.add(butNext, null);
    panButton.add(butUninstall, null);
    panButton.add(butQuit, null);
    // The component list is the first page; panCenter only enters the window through Next or
    // Uninstall.
    this.getContentPane().add(panList, BorderLayout.CENTER);
    listCom.setCellRenderer(new CellRenderer());
    listCom.setVisibleRowCount(6);
    listCom.setFixedCellHeight(25);
    scpaList.getViewport().add(listCom, null);
    // Runs last, because it needs both installdir and the list model created above.
    getUninstallList();
  }

  // mouse listeners still fire on disabled buttons
  void butQuit_mouseClicked(MouseEvent e) {
    // Quit is disabled once the uninstall starts, so this click cannot end the program while files
    // are being removed.
    if (butQuit.isEnabled() == false) return;
    System.exit(0);
  }

  void butUninstall_mouseClicked(MouseEvent e) {
    if (butUninstall.isEnabled() == false) return;
    this.getContentPane().remove(panList);
    this.getContentPane().add(panCenter, BorderLayout.CENTER);
    butUninstall.setEnabled(false);
    butQuit.setEnabled(false);
    butQuit.setLabel("OK");
    // On platforms that take installdir from the arguments, an empty argument list leaves nothing
    // to remove from.
    if ((localOsName.startsWith("WIN") == false)
        && (localOsName.startsWith("MAC OS X") == false)
        && (args.length == 0)) {
      JOptionPane.showMessageDialog(this,
          "Uninstall Failed, because can't find installation directory",
          "Uninstall Message", JOptionPane.PLAIN_MESSAGE);
      System.exit(0);
    }
    // The constructor starts the worker thread and returns at once, so the Swing event thread
    // stays free to repaint the progress bar.
    uinp = new uninstallprocess(this, installdir, localOsName);
  }

  // Overridden so the window cannot be closed while uninstalling
  protected void processWindowEvent(WindowEvent e) {
    // uinp.active is already true when the object is built, so from the Uninstall click on, a
    // close request only brings up this warning and never reaches this_windowClosing.
    if ((e.getID() == WindowEvent.WINDOW_CLOSING)
        && ((uinp != null) && (uinp.active == true))) {
      JOptionPane.showMessageDialog(this,
          "Uninstalling, you should not close program now",
          "Uninstall Message", JOptionPane.WARNING_MESSAGE);
    } else {
      // Before an uninstall starts, passing the event on lets the window adapter see
      // WINDOW_CLOSING and exit.
      super.processWindowEvent(e);
    }
  }

  void this_windowClosing(WindowEvent e) {
    System.exit(0);
  }

  /**
   * The list model stores the checkboxes, so the renderer reuses each stored JCheckBox as its cell
   * and only recolours it for selection; any element of another type would fail the cast.
   */
  protected class CellRenderer implements ListCellRenderer {

    public Component getListCellRendererComponent(JList list,
        Object value, // value to display
        int index, // cell index
        boolean isSelected, // is the cell selected
        boolean cellHasFocus) // the list and the cell have the focus
    {
      JCheckBox checkbox = (JCheckBox) value;
      checkbox.setBackground(isSelected ? list.getSelectionBackground() : list
          .getBackground());
      checkbox.setForeground(isSelected ? list.getSelectionForeground() : list
          .getForeground());
      return checkbox;
    }

  }

  /**
   * JList cells are only painted, so clicks never reach the checkbox itself; this handler flips
   * the box of the selected row instead, leaves disabled boxes alone, and repaints to show the new
   * tick.
   */
  void listCom_mouseClicked(MouseEvent e) {
    int index = listCom.getSelectedIndex();
    if (index != -1) {
      JCheckBox checkbox = (JCheckBox) lsmdComponent.getElementAt(index);
      if (checkbox.isEnabled()) {
        checkbox.setSelected(!checkbox.isSelected());
      }
    }
    this.repaint();

  }
}

/**
 * Forwards the window-closing callback to Frame1.this_windowClosing, which exits the program.
 */
class Frame1_this_windowAdapter extends java.awt.event.WindowAdapter {
  Frame1 adaptee;

  Frame1_this_windowAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }

}

/**
 * Forwards clicks on the Uninstall button to Frame1.butUninstall_mouseClicked.
 */
class Frame1_butUninstall_mouseAdapter extends java.awt.event.MouseAdapter {
  Frame1 adaptee;

  Frame1_butUninstall_mouseAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.butUninstall_mouseClicked(e);
  }

}

/**
 * Forwards clicks on the Quit button to Frame1.butQuit_mouseClicked.
 */
class Frame1_butQuit_mouseAdapter extends java.awt.event.MouseAdapter {
  Frame1 adaptee;

  Frame1_butQuit_mouseAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.butQuit_mouseClicked(e);
  }

}

/**
 * Forwards clicks on the component list to Frame1.listCom_mouseClicked, which toggles the ticked
 * state.
 */
class Frame1_listCom_mouseAdapter extends java.awt.event.MouseAdapter {
  Frame1 adaptee;

  Frame1_listCom_mouseAdapter(Frame1 adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.listCom_mouseClicked(e);
  }

}
