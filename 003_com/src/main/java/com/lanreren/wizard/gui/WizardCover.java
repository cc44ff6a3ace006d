/*
 * Builds and shows the main settings window for one project, then routes every menu item and
 * toolbar button to a shared WizardCoverHandler. The constructor creates the license-filtered
 * pages, a split view with a progress bar and a read-only log pane, the File, Reports, Options and
 * Help menus, and the toolbar, and then passes them to the handler's initialize. The frame listens
 * on the WizardEventBus, and load, save and page-modified events call updateOnModification. That
 * method refreshes the title, runs every registered Refreshable and enables the save and viewer
 * controls. Each option item built by createPropertyItem registers a Refreshable, so its icon,
 * text or check state follows the project's property container. Window closing is forwarded to the
 * handler from processWindowEvent.
 */
package com.lanreren.wizard.gui;

import com.formdev.flatlaf.FlatLightLaf;
import com.lanreren.app.AppActions;
import com.lanreren.app.AppPreferences;
import com.lanreren.app.ApplicationInfoImpl;
import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.license.ReportFeatureMapper;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.control.common.ControlFactory;
import com.lanreren.control.common.api.Controler;
import com.lanreren.report.common.ReportDescriptor;
import com.lanreren.report.common.ReportFactory;
import com.lanreren.shared.ColorScheme;
import com.lanreren.tooltip.ReportTooltips;
import com.lanreren.util.gui.ProgressDialogLogic;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;
import com.lanreren.wizard.cover.CmsConnectionHelper;
import com.lanreren.wizard.cover.DataSourcesPage;
import com.lanreren.wizard.cover.ErrorExclusionsPanel;
import com.lanreren.wizard.cover.GuiFilterTab;
import com.lanreren.wizard.cover.PageFilterTab;
import com.lanreren.wizard.cover.TagsPage;
import com.lanreren.wizard.cover.WizardCoverHandler;
import com.lanreren.wizard.framework.Event;
import com.lanreren.wizard.framework.PageTabbedPane;
import com.lanreren.wizard.framework.WizardEventBus;
import com.lanreren.wizard.framework.WizardListener;
import com.lanreren.wizard.property.PropertyEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import net.miginfocom.swing.MigLayout;

/**
 * This Wizard is the main class for the graphical user interface (i.e. the "cover" of the tool).
 *
 * It shows the main windows with all settings.
 *
 */
public final class WizardCover extends JFrame implements WizardListener {

  /**
   * Maps property IDs to the check boxes built for boolean options. It is filled only by the
   * BOOLEAN branch of createPropertyItem and is handed to the handler's initialize, which can then
   * look up those controls by ID.
   */
  private HashMap<String, JComponent> componentsById = new HashMap<>();
  private WizardToolBar mainPanel;
  private PageTabbedPane page;
  /**
   * Package-private handler that all menu and toolbar listeners call. Its initialize runs near the
   * end of the constructor, after every menu, the toolbar and the component map exist.
   */
  WizardCoverHandler actions;
  /**
   * Callbacks that updateOnModification runs in order. Each one brings a single menu item or check
   * box in line with the current project state.
   */
  private ArrayList<Refreshable> refreshables;

  private JMenu fileMenu;

  private JMenu reportsMenu;

  private JMenu optionsMenu;

  private JMenuItem saveItem;
  private JMenuItem supportItem;
  private JMenuItem viewerItem;
  private JProgressBar progressBar;
  private JTextPane logArea;
  /**
   * Project shown by the window. createPropertyItem's listeners and refreshers and
   * updateOnModification read it through this field.
   */
  ReqProject project;

  /**
   * Constructor.
   *
   * @param  project the project to show
   */
  public WizardCover(ReqProject project) throws Exception {
    // add event listener to get notified of events
    WizardEventBus.SINGLETON.addListener(this);

    // use FlatLaf light look and feel
    try {
      // Installs the FlatLaf light look and feel before any Swing component is created, so every
      // component built below uses it.
      FlatLightLaf.setup();
    } catch (Exception e) {
      throw e;
    }
    // Tooltips appear after one second, which matters for the long option and controler
    // descriptions attached below.
    ToolTipManager.sharedInstance().setInitialDelay(1000);

    this.project = project;

    // Must exist before the menus are built, because createPropertyItem and the controler loop
    // append to it.
    refreshables = new ArrayList<>();
    ApplicationInfoImpl.runtimeSetOpenReport(true);

    // init controler
    List<Controler> controlers = ControlFactory.instance().load(AppPreferences.getInstance()).getControlers();
    // Each controler loaded from the preferences gets onLoadGui only if it is enabled for this
    // project, and this happens before any page is built.
    for (Iterator<Controler> iterator = controlers.iterator(); iterator.hasNext(); ) {
      Controler controler = (Controler) iterator.next();
      if (controler.isEnabled(project)) {
        controler.onLoadGui();
      }
    }

    // if custom tags are not allowed, remove them from the list
    if (!LanrerenFeature.CustomizeTags.isAllowed()) {
      // Clears the project's own tag list, so the custom tags are removed from the project object
      // and not just hidden in the GUI.
      project.customStatementTags().clear();
    }

    // Initialize page tab navigator with tabs
    page = new PageTabbedPane();
    // Initialize button handlers
    actions = new WizardCoverHandler();
    // One progress handler is shared by DataSourcesPage, the progress bar, the log pane and the
    // WizardCoverHandler. It is bound to the bar and log later, in progressHandler.init.
    ProgressDialogLogic progressHandler = new ProgressDialogLogic();

    // add pages to navigator
    JPanel pagePanel = new JPanel();
    // The order of addPage calls is the tab order. PageFilterTab is appended last, and only when
    // the CustomizeFilters license feature is allowed.
    page.addPage(new DataSourcesPage(project, progressHandler));
    page.addPage(new GuiFilterTab(project));
    page.addPage(new TagsPage(project));
    page.addPage(new ErrorExclusionsPanel(project));
    if (LanrerenFeature.CustomizeFilters.isAllowed()) {
      page.addPage(new PageFilterTab(project));
    }
    // A single growing, filling cell lets the tab pane take all the space of the upper half.
    pagePanel.setLayout(new MigLayout("", "[5px,grow,fill]", "[5px,grow,fill]"));
    pagePanel.add(page, "cell 0 0,alignx left,aligny top");

    JPanel progressPanel = new JPanel();
    // The first row is fixed at 20px for the progress bar. The second row has a 10px minimum and a
    // 20px preferred height and grows to hold the log.
    progressPanel.setLayout(new MigLayout("", "[50px,grow,fill]", "[20px:20px:20px][10px:20px,grow,fill]"));

    progressBar = new JProgressBar();
    progressPanel.add(progressBar, "cell 0 0,grow");

    JScrollPane scrollPane = new JScrollPane();

    logArea = new JTextPane();
    scrollPane.setViewportView(logArea);
    logArea.setEditable(false);
    progressPanel.add(scrollPane, "cell 0 1,grow");

    // Bottom console
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pagePanel, progressPanel);
    splitPane.setContinuousLayout(true);
    // A weight of 0.5 shares extra or lost height equally between the pages and the console when
    // the window is resized.
    splitPane.setResizeWeight(0.5);
    getContentPane().add(splitPane);
    // The divider is taken as the split pane's child at index 2 so it can be recoloured and lose
    // its border. Together with a size of 2 this leaves a thin line.
    BasicSplitPaneDivider divider = (BasicSplitPaneDivider) splitPane.getComponent(2);
    divider.setBackground(ColorScheme.TEXT_DISABLED);
    divider.setBorder(null);
    splitPane.setDividerSize(2);

    this.setSize(700, 600);
    this.setMinimumSize(new Dimension(700, 550));
    // Places the divider 400px down the 600px-high window, which leaves about a third of the
    // height for the console.
    splitPane.setDividerLocation(400);
    this.setIconImage(Toolkit.getDefaultToolkit().getImage(WizardCover.class.getResource("/icons/Lanreren_Icon_64x64.PNG")));
    Point point = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
    // Shifts the screen centre by half the 700x600 size so that the window's centre lands on it.
    // These constants must track setSize above.
    point.translate(-700 / 2, -600 / 2);
    this.setLocation(point);

    // create and attach menu
    JMenuBar menuBar = new JMenuBar();
    this.setJMenuBar(menuBar);

    // create report list, filter all report with license
    List<ReportDescriptor> reports = new ArrayList<>();
    // Only reports the license allows are kept. The same list feeds both the Reports menu and the
    // toolbar.
    for (ReportDescriptor report : ReportFactory.instance().getReportDescriptors()) {
      if (ReportFeatureMapper.isAllowed(report)) {
        reports.add(report);
      }
    }

    // ************************************************************************
    // *** Create MenuBar
    // ************************************************************************

    // File menu
    this.fileMenu = new JMenu(I18N.of("common.FILE"));
    // Alt+F opens the File menu. Ctrl+N, Ctrl+O, Ctrl+S and Ctrl+W are set as accelerators on the
    // items below.
    this.fileMenu.setMnemonic('F');
    menuBar.add(this.fileMenu);
    JMenuItem newSpecification = new JMenuItem(I18N.of("common.NEW"));
    newSpecification.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/load-icon-16x16.png")));
    newSpecification.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        actions.newProject();
      }
    });
    newSpecification.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
    this.fileMenu.add(newSpecification);
    JMenuItem loadSpecification = new JMenuItem(I18N.of("common.OPEN"));
    loadSpecification.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/load-icon-16x16.png")));
    loadSpecification.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        actions.openFileDialog();
      }
    });
    loadSpecification.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
    fileMenu.add(loadSpecification);
    // The recent-files submenu is given the handler so that choosing an entry can go through it.
    final RecentFilesMenu recentFiles = new RecentFilesMenu(actions);
    fileMenu.add(recentFiles);
    fileMenu.addSeparator();
    // Adds one "New ... connection file" item per CMS plugin. Each item uses the plugin's name and
    // icon and runs GenerateFilesAction with this frame.
    CmsConnectionHelper.allCmsPlugins().forEach(cmsPlugin -> {
      JMenuItem generateCurrentFileItem = new JMenuItem(String.format("New %s connection file", cmsPlugin.getCmsName()));
      generateCurrentFileItem.setIcon(cmsPlugin.getCmsIcon());
      generateCurrentFileItem.addActionListener(new GenerateFilesAction(this, cmsPlugin));
      fileMenu.add(generateCurrentFileItem);
    });
    fileMenu.addSeparator();

    saveItem = new JMenuItem(I18N.of("common.SAVE"));
    saveItem.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/save-icon-16x16.png")));
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
    saveItem.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        actions.save();
      }
    });
    // Save starts enabled only if the project is already modified. updateOnModification sets it
    // again at the end of the constructor and after each event.
    saveItem.setEnabled(project.isModified());
    fileMenu.add(saveItem);

    JMenuItem saveAsItem = new JMenuItem(I18N.of("common.SAVEAS"));
    saveAsItem.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/save-icon-16x16.png")));
    fileMenu.add(saveAsItem);
    saveAsItem.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        actions.saveAs();
      }
    });
    fileMenu.addSeparator();

    // add close item menu
    JMenuItem closeItem = new JMenuItem(I18N.of("common.CLOSE"));
    closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
    closeItem.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        // The menu close passes false, whereas a window-closing event in processWindowEvent passes
        // true.
        actions.close(false);
      }
    });
    this.fileMenu.add(closeItem);

    this.reportsMenu = new JMenu(I18N.of("common.REPORTS"));
    this.reportsMenu.setMnemonic('R');
    menuBar.add(this.reportsMenu);

    // Whether the viewer is enabled depends on whether the project has generated files.
    // updateOnModification sets it, not this code.
    viewerItem = new JMenuItem(I18N.of("viewer.open"));
    viewerItem.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/viewer-icon-16x16.png")));
    viewerItem.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        actions.openViewer();
      }
    });
    reportsMenu.add(viewerItem);

    reportsMenu.addSeparator();
    // One item per licensed report. The loop variable is final so each listener runs its own
    // descriptor.
    for (final ReportDescriptor reportDescriptor : reports) {
      JMenuItem report = new JMenuItem(ReportTooltips.getReportName(reportDescriptor));
      ImageIcon ico = new ImageIcon(reportDescriptor.getIconUrl());
      report.setIcon(ico);
      report.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent event) {
          actions.runReport(reportDescriptor);
        }
      });
      reportsMenu.add(report);
    }

    // add option menu
    this.optionsMenu = new JMenu(I18N.of("common.OPTIONS"));
    menuBar.add(optionsMenu);

    JMenuItem menuItem;
    // The localized category name is used both as the menu label and as the key for
    // getDefinitionByCategory.
    String category = I18N.of("common.PROJECT");
    List<PropertyDefinition> projectDefinitions = PropertyDefinitions.instance().getDefinitionByCategory(category);
    // The whole Project section (separator, label, AI-effort option and advanced-settings item) is
    // added only when the category has definitions. An empty list adds nothing.
    if (projectDefinitions.size() != 0) {
      optionsMenu.add(new JSeparator());
      // create label for menu
      JLabel groupLabel = new JLabel(category);
      groupLabel.setEnabled(false);
      groupLabel.setAlignmentX(0.0f);
      groupLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
      optionsMenu.add(groupLabel);

      // The general options
      createPropertyItem(ProjectProperties.OPTION_AI_EFFORT);

      String advSettings = I18N.of("common.PROJECT") + " / " + I18N.of("common.ADVANCEDSETTINGS");
      menuItem = new JMenuItem(advSettings + "...");
      optionsMenu.add(menuItem);
      menuItem.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/settings-icon-16x16.png")));
      // Ctrl+Alt+P. The masks are separate bits, so adding them gives the same value as OR-ing
      // them.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK));

      menuItem.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent arg0) {
          // The editor works on the project's property container but lists only the Project
          // category's definitions.
          PropertyEditor.getInstance().openPropertyEditor(project.getPropertyContainer(), advSettings, Optional.empty(), Optional.empty(),
              projectDefinitions, Optional.empty());
        }
      });
    }

    category = I18N.of("common.EXTRACTION");
    List<PropertyDefinition> extractionDefinitions = PropertyDefinitions.instance().getDefinitionByCategory(category);
    // This mirrors the Project section for the Extraction category, with two direct options and
    // Ctrl+Alt+E for the advanced editor.
    if (extractionDefinitions.size() != 0) {
      optionsMenu.add(new JSeparator());
      // create label for menu
      JLabel groupLabel = new JLabel(category);
      groupLabel.setEnabled(false);
      groupLabel.setAlignmentX(0.0f);
      groupLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
      optionsMenu.add(groupLabel);

      // The general options
      createPropertyItem(ProjectProperties.OPTION_ADVREGEXP);
      createPropertyItem(ProjectProperties.OPTION_REQTITLE);

      String advSettings = I18N.of("common.EXTRACTION") + " / " + I18N.of("common.ADVANCEDSETTINGS");
      menuItem = new JMenuItem(advSettings + "...");
      optionsMenu.add(menuItem);
      menuItem.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/settings-icon-16x16.png")));
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK));

      menuItem.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent arg0) {
          PropertyEditor.getInstance().openPropertyEditor(project.getPropertyContainer(), advSettings, Optional.empty(), Optional.empty(),
              extractionDefinitions, Optional.empty());
        }
      });
    }
    // This separator is always added, even when neither section above was built.
    optionsMenu.add(new JSeparator());

    // Control settings
    JLabel groupLabel = new JLabel(I18N.of("common.CONTROL"));
    groupLabel.setEnabled(false);
    groupLabel.setAlignmentX(0.0f);
    groupLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
    optionsMenu.add(groupLabel);
    // Lists every controler from the factory, not only the enabled ones.
    for (final Controler controler : ControlFactory.instance().getControlers()) {
      final JMenuItem item = new JMenuItem();
      optionsMenu.add(item);
      item.setText(String.format("%s - %s...", controler.getName(), I18N.of("common.SETTINGS")));
      item.setToolTipText(String.format("Defines the settings for the '%s' checks.", controler.getName()));
      item.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent arg0) {
          actions.applyControlEdit(controler);
        }
      });
      // The refresher shows a checked-on or checked-off icon according to isEnabled and enables
      // the item according to isAvailable. It first runs in updateOnModification at the end of the
      // constructor, so until then the item has no icon.
      Refreshable refresher = () -> {
        URL iconURL;
        if (controler.isEnabled(project)) {
          iconURL = WizardCover.class.getResource("/icons/checked-on-icon-16x16.png");
        } else {
          iconURL = WizardCover.class.getResource("/icons/checked-off-icon-16x16.png");
        }
        item.setIcon(new ImageIcon(iconURL));
        item.setEnabled(controler.isAvailable(project));
      };
      refreshables.add(refresher);
    }

    category = I18N.of("common.REPORT");
    List<PropertyDefinition> reportDefinitions = PropertyDefinitions.instance().getDefinitionByCategory(category);
    if (reportDefinitions.size() != 0) {
      optionsMenu.add(new JSeparator());
      // create label for menu
      groupLabel = new JLabel(category);
      groupLabel.setEnabled(false);
      groupLabel.setAlignmentX(0.0f);
      groupLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
      optionsMenu.add(groupLabel);

      // The general options
      for (Iterator<PropertyDefinition> iterator = reportDefinitions.iterator(); iterator.hasNext(); ) {
        PropertyDefinition def = (PropertyDefinition) iterator.next();
        // The extended coverage matrix option is left out of the menu unless the
        // ReportAdvancedAnalysis feature is allowed. All other report definitions are added.
        if (def.getID().equals(ProjectProperties.OPTION_EXTENDED_COVERAGE_MATRIX.getID())
            && !LanrerenFeature.ReportAdvancedAnalysis.isAllowed()) {
          continue;
        }
        createPropertyItem(def);
      }
    }

    // Unlike the Project and Extraction entries, this item is added even when there are no report
    // definitions, and it calls showProjectInfo instead of the property editor.
    String advSettings = I18N.of("common.REPORT") + " / " + I18N.of("common.ADVANCEDSETTINGS");
    menuItem = new JMenuItem(advSettings + "...");
    optionsMenu.add(menuItem);
    menuItem.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/settings-icon-16x16.png")));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK));
    menuItem.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        actions.showProjectInfo();
      }
    });

    // add help menu
    // first browse help items
    JMenu helpMenu = new JMenu(I18N.of("common.HELP"));
    helpMenu.setMnemonic('H');
    menuBar.add(helpMenu);
    JMenuItem helpContentItem = new JMenuItem(I18N.of("WizardCover.MENU_HELP_CONTENT"));
    helpContentItem.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/help-icon-16x16.png")));
    helpContentItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

    helpContentItem.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        // F1 opens help for the description of the page that is selected at the time of the key
        // press.
        AppActions.openHelpPage(page.getSelectedPageDescription());
      }
    });
    helpMenu.add(helpContentItem);
    this.supportItem = new JMenuItem(I18N.of("common.SUPPORT"));
    this.supportItem.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/support-icon-16x16.png")));
    this.supportItem.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        // The license is read again on each click. If Support is no longer allowed, the item is
        // hidden and the support dialog is not shown.
        supportItem.setVisible(LanrerenFeature.Support.isAllowed());
        if (LanrerenFeature.Support.isAllowed()) {
          WizardCoverHandler.showSupport();
        }
      }
    });
    // The initial visibility follows the Support license feature.
    this.supportItem.setVisible(LanrerenFeature.Support.isAllowed());
    helpMenu.add(this.supportItem);

    // and last about item
    JMenuItem aboutItem = new JMenuItem(I18N.of("common.ABOUT"));
    aboutItem.setIcon(new ImageIcon(WizardCover.class.getResource("/icons/about-icon-16x16.png")));
    aboutItem.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        actions.showBlockedAccess();
      }
    });
    helpMenu.add(aboutItem);

    // Add toolbar panel
    this.mainPanel = new WizardToolBar(actions, page, reports);
    this.getContentPane().add(mainPanel, BorderLayout.PAGE_START);

    // The toolbar buttons and the File, Reports and Options menus (JMenu is an AbstractButton) go
    // to the progress handler together with the bar and log. The stop button is registered
    // separately through setRunningButtons.
    ArrayList<AbstractButton> lockedButtons = new ArrayList<>();
    lockedButtons.addAll(this.mainPanel.getButtons());
    lockedButtons.addAll(Arrays.asList(fileMenu, reportsMenu, optionsMenu));
    progressHandler.init(progressBar, logArea, lockedButtons.toArray(new AbstractButton[lockedButtons.size()]));
    progressHandler.setRunningButtons(new AbstractButton[] {mainPanel.getStopButton()});

    // ************************************************************************
    // *** End Create MenuBar
    // ************************************************************************

    assert (this.componentsById.size() > 0);

    // init the action class
    this.actions.initialize(this, this.project, this.page, progressHandler, this.componentsById);

    // Runs after initialize, because the handler only receives the frame, project and pages there.
    this.actions.showLicenseStatus();

    // Refreshes the first selected page now that the handler has been initialized.
    this.page.refreshSelectedPage();

    // closing is handled by the window event handling and the close listener
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // With DO_NOTHING_ON_CLOSE, Swing itself neither hides nor disposes the frame on a close
    // request. The close path runs through this listener and through processWindowEvent.
    this.addWindowListener(new CoverCloseListener(this));

    // First full refresh before showing the window. It sets the title, runs all refreshers
    // (including the controler icons) and sets save and viewer enablement.
    updateOnModification();
    this.setVisible(true);

  }

  /**
   * Initializes the menu item.
   *
   * @param  def the property definition
   * @return     {@link AbstractButton}
   */
  private AbstractButton createPropertyItem(PropertyDefinition def) {
    // Builds one Options-menu entry by property type: ENUM becomes a menu item whose value cycles,
    // BOOLEAN becomes a check box. Each entry is added to optionsMenu, registered as a Refreshable
    // and returned. Any other type throws IllegalArgumentException, so a report definition of
    // another type would abort the constructor.
    switch (def.getType()) {
      case ENUM: {
        final JMenuItem item = new JMenuItem();
        item.setToolTipText(def.getDescription());
        ActionListener action = new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            Enum<?> current = (Enum<?>) project.getPropertyContainer().getObject(def);
            Enum<?>[] enums = current.getDeclaringClass().getEnumConstants();
            // Each click moves to the next constant and wraps around. With three constants and
            // ordinal 2, (2 + 1) % 3 = 0 selects the first one.
            int newIndex = (current.ordinal() + 1) % enums.length;
            // Only when putEnum reports a change are the project marked modified and events fired.
            // ON_PAGE_MODIFIED reaches this frame's notify, which re-runs all refreshers, so the
            // item's text and icon show the new value.
            if (project.getPropertyContainer().putEnum(def, enums[newIndex])) {
              project.setModified(true);
              WizardEventBus.SINGLETON.notifyListeners(Event.ON_PAGE_MODIFIED);
              WizardEventBus.SINGLETON.notifyListeners(Event.ofProperty(def));
            }
            // keep the menu Open
            MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {getJMenuBar(), optionsMenu, optionsMenu.getPopupMenu()});
          }
        };
        item.addActionListener(action);
        optionsMenu.add(item);
        Refreshable refresher = () -> {
          Enum<?> value = (Enum<?>) project.getPropertyContainer().getObject(def);
          // The icon comes from the constant named "ICON_" + ID + "_" + value name. For ID X and
          // value Y that is ICON_X_Y, and the text key is Menu.X.Y.
          String imageName = IconConstants.resolveConstant("ICON_" + def.getID() + "_" + value.name());
          item.setIcon(new ImageIcon(WizardCover.class.getResource(imageName)));
          item.setText(def.getName() + " : " + I18N.of("Menu." + def.getID() + "." + value.name()));
        };
        refreshables.add(refresher);
        // Runs at once so the item has its text and icon when first shown. Controler items, by
        // contrast, wait for updateOnModification.
        refresher.updateGUI();
        return item;
      }
      case BOOLEAN: {
        final JCheckBox checkBox = new JCheckBox(def.getName());
        checkBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Puts a 4px left indent outside the check box's existing border.
        checkBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0), checkBox.getBorder()));
        // Starts from the definition's default. The refresher then replaces it with the project's
        // value at the end of the constructor.
        checkBox.setSelected(def.getDefaultValueBoolean());
        checkBox.setToolTipText(def.getDescription());
        checkBox.addActionListener(new ActionListener() {
          @Override
          public final void actionPerformed(ActionEvent arg0) {
            // The check box only forwards the change. Updating the project is left to the
            // handler's onOptionChanged.
            actions.onOptionChanged(checkBox, def);
          }
        });
        optionsMenu.add(checkBox);
        Refreshable refresher = () -> {
          checkBox.setSelected(project.getBoolean(def));
        };
        refreshables.add(refresher);
        // Registers the check box by property ID. This is the only place that fills
        // componentsById, which the handler receives in initialize.
        componentsById.put(def.getID(), checkBox);
        return checkBox;
      }
      default:
        throw new IllegalArgumentException("Unsupported menu property type: " + def.getType());
    }
  }

  /**
   * Update on modification.
   */
  public final void updateOnModification() {
    // Read once, so the title, save item and save button all use the same state.
    boolean modified = project.isModified();

    // (i) update global title of application
    String projName = null;
    if (project.getProjectFileName() != null) {
      projName = project.getProjectFileName();
    } else {
      projName = I18N.of("common.UNSAVED");
    }
    // With app name "Tool" and file "a.req", a modified project gives "Tool - a.req *". An
    // unmodified one gives "Tool - a.req " with a trailing space.
    String dataFormatStr = "%s - %s %s";
    setTitle(String.format(dataFormatStr, ApplicationInfoImpl.runtimeGetApplicationName(), projName, modified ? "*" : ""));

    // (ii) update the registered GUI components
    for (Refreshable refresher : refreshables) {
      // Runs every controler and option refresher, in the order they were registered.
      refresher.updateGUI();
    }

    // (iii) enable save button

    // enable/disable save report buttons and menus
    this.saveItem.setEnabled(modified);
    this.mainPanel.getSaveButton().setEnabled(modified);

    // reports files are generated
    boolean filesAvailable = project.files() != null && project.files().size() > 0;
    this.viewerItem.setEnabled(filesAvailable);
    this.mainPanel.getViewerButton().setEnabled(filesAvailable);

  }

  /**
   * Give back progress bar.
   *
   * @return {@link JProgressBar}
   */
  public final JProgressBar getProgressBar() {
    return this.progressBar;
  }

  /**
   * Give back logger panel.
   *
   * @return {@link JTextPane}
   */
  public final JTextPane getTextArea() {
    return this.logArea;
  }

  @Override
  public final void notify(Event evt, Object src) {
    // Load, save and page-modified events refresh the window. The listed option, control and
    // exclusion events are ignored here. Any other event throws IllegalArgumentException, so a new
    // Event broadcast on the bus needs a case here.
    switch (evt) {
      case ON_LOAD:
      case ON_SAVE:
      case ON_PAGE_MODIFIED:
        updateOnModification();
        break;
      case ON_OPTION_CHANGED:
      case ON_CHANGE_ADVANCED_REGEXP:
      case ON_CHANGE_CONTROL_SETTINGS:
      case ON_EXCLUSION_MODIFIED_SWING:
      case ON_EXCLUSION_MODIFIED_HTML:
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * A Refreshable is anything that can be updated on a modification occurring in the GUI.
   */
  @FunctionalInterface
  static interface Refreshable {
    /**
     * Called on the event thread from updateOnModification; it must only read project state and
     * update its own component.
     */
    public void updateGUI();
  }

  @Override
  protected final void processWindowEvent(WindowEvent e) {
    // The superclass call comes first, so registered window listeners receive WINDOW_CLOSING
    // before the handler's close(true) runs.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      actions.close(true);
    }
  }
}
