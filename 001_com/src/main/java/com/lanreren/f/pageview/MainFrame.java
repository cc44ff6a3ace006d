/*
 * Builds and runs the main window for a ReqProject: the constructor first lets enabled controlers
 * adjust an AppGuiConfig, then uses that config to choose which tabs, menu items and option check
 * boxes exist. The tab pane sits above a progress bar and read-only log in a vertical split, with
 * a tool bar on top. Menu items and buttons hand their work to a shared CoverWizardHandler through
 * small listener classes that read this frame's package-private fields. The frame listens on
 * PageEventBus and, on load, save or page change, refreshes its title, save controls and every
 * registered GuiUpdater so menus match the project.
 */
package com.lanreren.f.pageview;

import com.formdev.flatlaf.FlatLightLaf;
import com.lanreren.app.AppInfo;
import com.lanreren.app.AppPreferences;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.feature.Feature;
import com.lanreren.core.messages.Messages;
import com.lanreren.control.common.ControlFactory;
import com.lanreren.control.common.api.Controler;
import com.lanreren.data.appapi.ApplicationGuiConf;
import com.lanreren.f.page.AppEvent;
import com.lanreren.f.page.PageEventBus;
import com.lanreren.f.page.PageListener;
import com.lanreren.f.page.PageTabbedPane;
import com.lanreren.ui.cms.CmsConnectionHelper;
import com.lanreren.ui.cms.CoverWizardHandler;
import com.lanreren.ui.cms.CoverageTab;
import com.lanreren.ui.cms.FiltersTab;
import com.lanreren.ui.cms.PageFilesController;
import com.lanreren.ui.cms.StatementTab;
import com.lanreren.util.gui.ProgressDialogLogic;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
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
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public final class MainFrame extends JFrame implements PageListener {
	/**
	 * Package-private so listeners can reach it; the GuiUpdater lambdas read this field when they
	 * run, not a copy taken when the menus were built.
	 */
	ReqProject project;
	private JProgressBar progressBar;
	private JTextPane logPane;
	/**
	 * Shared handler called by every menu listener in this package; it must exist before the menus
	 * and tool bar are built, since RecentFilesMenu and MainToolBar receive it.
	 */
	CoverWizardHandler controller;
	
	private MainToolBar sidePanel;

	PageTabbedPane tabs;
	private JMenu optionsMenu;
	private JMenu reportsMenu;
	JMenuItem supportItem;

	/**
	 * Callbacks run by updateTitle to resync controler icons, enabled states and check box
	 * selections with the project.
	 */
	private ArrayList<GuiUpdater> updatables;
	/**
	 * Option check boxes keyed by property ID, filled by addCheckBox and handed to the controller;
	 * a repeated ID keeps only the last box in the map.
	 */
	private HashMap<String, JComponent> checkBoxes = new HashMap<>();
	/**
	 * Built once, then changed by enabled controlers before any tab or menu code reads its
	 * visibility flags.
	 */
	private AppGuiConfig guiConfig;
	private JMenu fileMenu;
	/**
	 * Kept so updateTitle can enable saving only while the project has unsaved changes.
	 */
	private JMenuItem saveItem;
	

	/**
	 * Builds the whole window and shows it; an exception from FlatLightLaf setup is rethrown after
	 * this frame is already registered on the event bus.
	 */
	public MainFrame(ReqProject reqFile) throws Exception {
		PageEventBus.SINGLETON.addListener(this);
		try {

			FlatLightLaf.setup();

		} catch( Exception e) {
			throw e;
		}
		
		// Tool tips appear only after a 1000 ms hover.
		ToolTipManager.sharedInstance().setInitialDelay(1000);
		project = reqFile;
		updatables = new ArrayList<GuiUpdater>();
		AppInfo.setStatisticsDisabled(true);
		
		guiConfig = new AppGuiConfig();
		// Each controler enabled for this project may change guiConfig here; this must finish
		// before the tab and menu code below checks visibility.
		ControlFactory controlFactory = ControlFactory.instance().load(AppPreferences.getInstance());
		List<Controler> controlers = controlFactory.getControlers();
		for (Controler controler : controlers) {
			if (controler.isEnabled(reqFile)) {
				controler.onLoadGui(guiConfig);
			}
		}
		guiConfig.clearTagsIfHidden(reqFile);

		tabs = new PageTabbedPane();
		controller = new CoverWizardHandler();
		
		JPanel panelCenter = new JPanel();

		// フィルを表示する場合追加
		if (guiConfig.isVisible(ApplicationGuiConf.TABS.FILES)) {
			tabs.addPage(new PageFilesController(project, guiConfig));
		}
		
		if (guiConfig.isVisible(ApplicationGuiConf.TABS.STATEMENTS)) {
			tabs.addPage(new StatementTab(project));
		}
		if (guiConfig.isVisible(ApplicationGuiConf.TABS.COVERAGES)) {
			tabs.addPage(new CoverageTab(project));
		}
		// フィルタタグ表示設定の場合追加
		if (guiConfig.isVisible(ApplicationGuiConf.TABS.FILTERS)) {
			tabs.addPage(new FiltersTab(project));
		}
		// One growing, filling cell, so the tab pane takes all space in the upper half.
		panelCenter.setLayout(new MigLayout("", "[5px,grow,fill]", "[5px,grow,fill]"));
		panelCenter.add(tabs, "cell 0 0,alignx left,aligny top");

		JPanel panelConsole = new JPanel();
		// The first row is fixed at 20px for the progress bar; the second grows with the log.
		panelConsole.setLayout(new MigLayout("", "[50px,grow,fill]", "[20px:20px:20px][10px:20px,grow,fill]"));

		progressBar = new JProgressBar();
		panelConsole.add(progressBar, "cell 0 0,grow");

		JScrollPane scrollPaneLog = new JScrollPane();
		logPane = new JTextPane();
		scrollPaneLog.setViewportView(logPane);
		logPane.setEditable(false);
		panelConsole.add(scrollPaneLog, "cell 0 1,grow");

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelCenter, panelConsole);
		splitPane.setContinuousLayout(true);
		// A weight of 0.5 shares extra height equally between tabs and console when the window is
		// resized.
		splitPane.setResizeWeight(0.5);
		{
			getContentPane().add(splitPane);
		}
        // Child index 2 of the split pane is taken as its divider, then styled as a 2px gray line
        // with no border.
        BasicSplitPaneDivider divider = (BasicSplitPaneDivider) splitPane.getComponent(2);
        divider.setBackground(Color.GRAY);
        divider.setBorder(null);
        splitPane.setDividerSize(2);

        setSize(600, 600);
		this.setMinimumSize(new Dimension(600, 550));
		// With the 600px starting height this gives the tabs the upper 400px and the console the
		// rest.
		splitPane.setDividerLocation(400);
		setIconImage(Toolkit.getDefaultToolkit().getImage(MainFrame.class.getResource("/icons/Lanreren_Icon_64x64.PNG")));
		Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// Moving the screen centre back by half of the 600x600 size places the window centred.
		centerPoint.translate(-600 / 2, -600 / 2);
		setLocation(centerPoint);
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		// Menus are built before the tool bar and ProgressDialogLogic, which take fileMenu,
		// reportsMenu and optionsMenu, and before updateTitle, which needs saveItem.
		addFileMenu(guiConfig, menuBar, this); // menu File
		addReportsMenu(guiConfig, menuBar, this); // menu Reports
		addOptionMenu(guiConfig, menuBar, this); // menu Options
		addHelpMenu(menuBar, this);

		sidePanel = new MainToolBar(guiConfig, controller, tabs);
		getContentPane().add(sidePanel, BorderLayout.PAGE_START);

		// The tool bar buttons and the three top menus go to ProgressDialogLogic together with the
		// progress bar and log pane.
		ArrayList<AbstractButton> buttonList = new ArrayList<>();
		buttonList.addAll(this.sidePanel.getButtons());
		buttonList.addAll(Arrays.asList(fileMenu, reportsMenu, optionsMenu));
		ProgressDialogLogic progressLogic = new ProgressDialogLogic(progressBar, logPane,
				buttonList.toArray(new AbstractButton[buttonList.size()]));

		// Checked only with assertions on: addOptionMenu must have added at least one check box,
		// from the extraction section or the report section.
		assert checkBoxes.size() > 0;

		controller.attach(this, project, tabs, progressLogic, checkBoxes);

		controller.showAbout();

		tabs.refreshSelected();

		// Closing does nothing by itself; processWindowEvent and MainWindowListener pass it on to
		// the controller's quit.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		this.addWindowListener(new MainWindowListener(this));

		// Sets the first title, save state and menu states before the window appears.
		updateTitle();
		setVisible(true);
	}

	/**
	 * Builds File with new, open, recent files, one connection-file item per CMS plugin, save,
	 * save as and close; shortcuts are Ctrl+N, Ctrl+O, Ctrl+S and Ctrl+W.
	 */
	private void addFileMenu(AppGuiConfig conf, JMenuBar menuBar, MainFrame mainFrame) {
		fileMenu = new JMenu(Messages.lookup("common.FILE"));
		fileMenu.setMnemonic('F');
		menuBar.add(fileMenu);

		JMenuItem loadItem = new JMenuItem(Messages.lookup("common.NEW"));
		loadItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/load-icon-16x16.png")));
		loadItem.addActionListener(new NewFileListener(mainFrame, conf));
		loadItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
		fileMenu.add(loadItem);
		
		JMenuItem openItem = new JMenuItem(Messages.lookup("common.OPEN"));
		openItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/load-icon-16x16.png")));
		openItem.addActionListener(new OpenFileListener(mainFrame));
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		fileMenu.add(openItem);

		RecentFilesMenu recentMenu = new RecentFilesMenu(controller);
		fileMenu.add(recentMenu);
		fileMenu.addSeparator();
		
		// One item per plugin returned; with no plugins the two separators end up next to each
		// other.
		CmsConnectionHelper.getCmsPlugins().forEach(plugin -> {
			JMenuItem newConfigFileItem = new JMenuItem(String.format("New %s connection file", plugin.getCmsName()));
			newConfigFileItem.setIcon(plugin.getCmsIcon());
			newConfigFileItem.addActionListener(new NewCmsConnectionListener(mainFrame, plugin));
			fileMenu.add(newConfigFileItem);
		});
		fileMenu.addSeparator();
		
		saveItem = new JMenuItem(Messages.lookup("common.SAVE"));
		saveItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/save-icon-16x16.png")));
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		saveItem.addActionListener(new SaveListener(mainFrame));
		// Starts enabled only if the project already has unsaved changes; updateTitle keeps it in
		// step afterwards.
		saveItem.setEnabled(mainFrame.project.isModified());
		fileMenu.add(saveItem);
		
		JMenuItem saveAsItem = new JMenuItem(Messages.lookup("common.SAVEAS"));
		saveAsItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/save-icon-16x16.png")));
		fileMenu.add(saveAsItem);
		saveAsItem.addActionListener(new SaveAsListener(mainFrame));
		fileMenu.addSeparator();
		
		JMenuItem closeItem = new JMenuItem(Messages.lookup("common.CLOSE"));
		closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
		closeItem.addActionListener(new CloseListener(mainFrame));
		fileMenu.add(closeItem);

	}

	/**
	 * Adds only the report items the config shows, while Reports itself is always added, even if
	 * it ends up empty.
	 */
	private void addReportsMenu(AppGuiConfig conf, JMenuBar menuBar, MainFrame mainFrame) {
		reportsMenu = new JMenu(Messages.lookup("common.REPORTS"));
		reportsMenu.setMnemonic('R');
		menuBar.add(reportsMenu);

		if (conf.isVisible(ApplicationGuiConf.REPORTS.coverage)) {
			JMenuItem rptCoverItem = new JMenuItem(Messages.lookup("WizardCover.MENU_COVERAGETAB"));
			reportsMenu.add(rptCoverItem);
			rptCoverItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/report-xls-icon-16x16.png")));
			rptCoverItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
			rptCoverItem.addActionListener(new CoverageReportListener(mainFrame));
		}

		if (conf.isVisible(ApplicationGuiConf.REPORTS.verif)) {
			JMenuItem rptExtractItem = new JMenuItem(Messages.lookup("WizardCover.MENU_EXTRACT"));
			reportsMenu.add(rptExtractItem);
			rptExtractItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/matrice-icon-16x16.png")));
			rptExtractItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
			rptExtractItem.addActionListener(new ExtractReportListener(mainFrame));
		}

		if (conf.isVisible(ApplicationGuiConf.REPORTS.pdf)) {
			JMenuItem pdfAnalysisItem = new JMenuItem(Messages.lookup("WizardCover.MENU_COVERAGE_ANALYSIS"));
			pdfAnalysisItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/report-pdf-icon-16x16.png")));
			pdfAnalysisItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
			pdfAnalysisItem.addActionListener(new PdfReportListener(mainFrame));
			reportsMenu.add(pdfAnalysisItem);
			
		}
		
		if (conf.isVisible(ApplicationGuiConf.REPORTS.text)) {
			JMenuItem textReportItem = new JMenuItem(Messages.lookup("WizardCover.mMntTxtReport.text"));
			textReportItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/txt-icon-16x16.png")));
			textReportItem.addActionListener(new TextReportListener(mainFrame));
			reportsMenu.add(textReportItem);
		}

		
		// The developer submenu is made only when at least one of its two items will go into it,
		// so it is never left empty.
		if (conf.isVisible(ApplicationGuiConf.REPORTS.eclipse)||conf.isVisible(ApplicationGuiConf.REPORTS.java) ) {
			JMenu mnForDevelopper = new JMenu(Messages.lookup("WizardCover.mnForDeveloppers.text"));
			reportsMenu.add(mnForDevelopper);

			if (conf.isVisible(ApplicationGuiConf.REPORTS.eclipse)) {
				JMenuItem mntmEclipseConstants = new JMenuItem(Messages.lookup("WizardCover.mntmEclipseC.text"));
				mnForDevelopper.add(mntmEclipseConstants);
				mntmEclipseConstants.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/eclipse-icon-16x16.png")));
				mntmEclipseConstants.addActionListener(new EclipseReportListener(mainFrame));
			}

			if (conf.isVisible(ApplicationGuiConf.REPORTS.java)) {
				JMenuItem mntmJavaEnum = new JMenuItem(Messages.lookup("WizardCover.mntmJavaEnum.text"));
				mnForDevelopper.add(mntmJavaEnum);
				mntmJavaEnum.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/java-icon-16x16.png")));
				mntmJavaEnum.addActionListener(new JavaReportListener(mainFrame));
			}

		}

	}

	/**
	 * Options holds up to three sections: extraction settings, one settings item per controler,
	 * and report property check boxes followed by an advanced report item.
	 */
	private void addOptionMenu(AppGuiConfig conf, JMenuBar menuBar, MainFrame mainFrame) {
		optionsMenu = new JMenu(Messages.lookup("common.OPTIONS"));
		menuBar.add(optionsMenu);

		// ------ Extraction part -------

		if (conf.isVisible(ApplicationGuiConf.OPTIONS.extraction)) {
			String category = Messages.lookup("common.EXTRACTION");
			// Definitions are looked up by the translated category label, the same text shown as
			// the section heading.
			List<PropertyDefinition> extractionPropDefs = PropertyDefinitions.instance()
					.getDefinitionByCategory(category);

			// An empty category hides the whole extraction section, including its advanced item.
			if (extractionPropDefs.size() != 0) {
				optionsMenu.add(new JSeparator());
				JLabel lblExtraction = new JLabel(category);
				lblExtraction.setEnabled(false);
				optionsMenu.add(lblExtraction);
				
				// These two boxes are fixed properties, not taken from extractionPropDefs; that
				// list only goes to the advanced extraction listener.
				addCheckBox(conf, StandardProperties.optionAdvRegexp);
				addCheckBox(conf, StandardProperties.optionNoTitle);

				String detailName = Messages.lookup("common.EXTRACTION") + " / "
						+ Messages.lookup("common.ADVANCEDSETTINGS");
				JMenuItem optionsAdvExtracItem = new JMenuItem(detailName + "...");
				optionsMenu.add(optionsAdvExtracItem);
				optionsAdvExtracItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/settings-icon-16x16.png")));
				// Adding the two distinct mask bits gives the same value as OR-ing them, so the
				// shortcut is Ctrl+Alt+E.
				optionsAdvExtracItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK + InputEvent.ALT_DOWN_MASK));
				AdvancedExtractionListener extractionListener = new AdvancedExtractionListener(mainFrame, detailName, extractionPropDefs);
				optionsAdvExtracItem.addActionListener(extractionListener);
			}
		}
		
		
		// ------ end of Extraction part -------

		optionsMenu.add(new JSeparator());
		JLabel lblControl = new JLabel(Messages.lookup("common.CONTROL"));
		lblControl.setEnabled(false);
		optionsMenu.add(lblControl);

		// Every controler gets an item whether enabled or not; its state shows only through the
		// icon and enabled flag set by the updater below.
		ControlFactory controlFactory = ControlFactory.instance();
		List<Controler> controlers = controlFactory.getControlers();
		for (Controler controler : controlers) {
			JMenuItem controlerItem = new JMenuItem();
			optionsMenu.add(controlerItem);
			controlerItem.setText(String.format("%s - %s...", controler.getName(), Messages.lookup("common.SETTINGS")));
			controlerItem.setToolTipText(String.format("Defines the settings for the '%s' checks.", controler.getName()));
			
			controlerItem.addActionListener(new ControlerSettingsListener(mainFrame, controler));
			
			// Runs on each updateTitle: a checked icon when the controler is enabled for the
			// project, and the item usable only when the controler is available.
			GuiUpdater updater = () -> {
				URL url = (controler.isEnabled(project)) ? MainFrame.class.getResource("/icons/checked-on-icon-16x16.png"): MainFrame.class.getResource("/icons/checked-off-icon-16x16.png");
				controlerItem.setIcon(new ImageIcon(url));
				controlerItem.setEnabled(controler.isAvailable(project));
			};
			updatables.add(updater);
		}

		// ------start of Report part-------

		String category = Messages.lookup("common.REPORT");
		List<PropertyDefinition> reportPropDefs = PropertyDefinitions.instance().getDefinitionByCategory(category);
		if (reportPropDefs.size() != 0) {
			optionsMenu.add(new JSeparator());
			JLabel lblReport = new JLabel(category);
			lblReport.setEnabled(false);
			optionsMenu.add(lblReport);
			
			// Each report definition is offered as a check box, though addCheckBox may still skip
			// one.
			for (PropertyDefinition def : reportPropDefs) {
				addCheckBox(conf, def);
			}
		}

		// Unlike the extraction item, this one is added even when the report category has no
		// definitions; its shortcut is Ctrl+Alt+R.
		String detailName = Messages.lookup("common.REPORT") + " / " + Messages.lookup("common.ADVANCEDSETTINGS");
		JMenuItem optionsAdvItem = new JMenuItem(detailName + "...");
		optionsMenu.add(optionsAdvItem);
		optionsAdvItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/settings-icon-16x16.png")));
		optionsAdvItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK + InputEvent.ALT_DOWN_MASK));
		optionsAdvItem.addActionListener(new AdvancedSettingsListener(mainFrame));
	}

	/**
	 * Adds a check box for a boolean property, wires it to the controller, registers an updater
	 * for it and records it by ID.
	 */
	private void addCheckBox(AppGuiConfig conf, PropertyDefinition propDef) {
		assert propDef.getType().equals(PropertyDefinition.TYPE.BOOLEAN);
		
		//apply config here
		if (propDef.getID().equals(StandardProperties.optionExtendedCoverageMatrix.getID())) {
			if (!conf.isVisible(ApplicationGuiConf.REPORTS.coverage)) {
				return;
			}
		}
		
		JCheckBox ecmCheck = new JCheckBox(propDef.getName());
		// The default value is only the first state; the updater replaces it with the project's
		// value on each updateTitle.
		ecmCheck.setSelected(propDef.getDefaultValueBoolean());
		ecmCheck.setToolTipText(propDef.getDescription());
		ecmCheck.addActionListener(new PropertyCheckBoxListener(this, ecmCheck, propDef));
		optionsMenu.add(ecmCheck);
		updatables.add((GuiUpdater) () -> {
			ecmCheck.setSelected(project.getBoolean2(propDef));
		});
		checkBoxes.put(propDef.getID(), ecmCheck);
	}

	private void addHelpMenu(JMenuBar menuBar, MainFrame mainFrame) {
		JMenu helpMenu = new JMenu(Messages.lookup("common.HELP"));
		helpMenu.setMnemonic('H');
		menuBar.add(helpMenu);

		JMenuItem mntmWizardHelp = new JMenuItem(Messages.lookup("WizardCover.MENU_HELP_CONTENT"));
		mntmWizardHelp.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/help-icon-16x16.png")));
		// F1 with no modifier opens help for the selected tab.
		mntmWizardHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		mntmWizardHelp.addActionListener(new HelpContentListener(mainFrame));
		helpMenu.add(mntmWizardHelp);
	
		mainFrame.supportItem = new JMenuItem(Messages.lookup("common.SUPPORT"));
		mainFrame.supportItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/support-icon-16x16.png")));
		mainFrame.supportItem.addActionListener(new SupportListener(mainFrame));
		// Visibility is set from feature availability at build time; SupportListener checks it
		// again on each click.
		mainFrame.supportItem.setVisible(Feature.Support.isAvailable()); 
		helpMenu.add(mainFrame.supportItem);
	
		JMenuItem aboutItem = new JMenuItem(Messages.lookup("common.ABOUT"));
		aboutItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/about-icon-16x16.png")));
		aboutItem.addActionListener(new AboutListener(mainFrame));
		helpMenu.add(aboutItem);
	
	}
	
	/**
	 * super runs first, so window listeners such as MainWindowListener, which calls quit(false),
	 * get the closing event before quit(true) is called here.
	 */
	@Override
	protected final void processWindowEvent(WindowEvent event) {
		super.processWindowEvent(event);
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			controller.quit(true);
		}
	}

	/**
	 * Fills guiConfig's title format with the app name, the file name or the unsaved label, and
	 * "*" when modified; with a format "%s - %s%s", a modified project in a.req shows "Name -
	 * a.req*". Then runs every updater and enables both save controls only while modified.
	 */
	private void updateTitle() {
		boolean modified = project.isModified();
		String file = project.getFileName() != null ? project.getFileName() : Messages.lookup("common.UNSAVED");
		String title = guiConfig.titleFormat();
		this.setTitle(String.format(title, AppInfo.getName(), file, (modified) ? "*" : ""));
		
		for (GuiUpdater u : updatables) {
			u.updateGUI();
		}
		saveItem.setEnabled(modified);
		sidePanel.getSaveButton().setEnabled(modified);
	}



	/**
	 * Load, save and page changes refresh the title and menu state; the other three known events
	 * are ignored here. Any other event value throws IllegalArgumentException, so a new AppEvent
	 * constant needs its own case here.
	 */
	@Override
	public final void onEvent(AppEvent event) {
		switch (event) {
		case ON_LOAD:
		case ON_SAVE:
		case ON_PAGE_MODIFIED:
			updateTitle();
			break;
		case ON_OPTION_CHANGED:
			break;
		case ON_CHANGE_ADVANCED_REGEXP:
			break;
		case ON_CHANGE_CONTROL_SETTINGS:
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		

	}

}
