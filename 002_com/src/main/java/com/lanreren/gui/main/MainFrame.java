/*
 * Builds the main window for one ReqProject, with tab pages above a progress bar and read-only log
 * pane in a vertical split, plus File, Reports, Options and Help menus and a toolbar. Menu items
 * delegate through small listener classes to the CoverWizardHandler kept in `actions`. The
 * constructor loads the controllers and lets the enabled ones adjust the GuiConfiguration before
 * any tab or menu reads it, so its visibility checks see their changes. Option checkboxes and
 * controller items register GuiUpdater callbacks. configure() runs refreshState for load, save and
 * page-modified settings; refreshState rewrites the title, runs the updaters and enables Save only
 * while the project is modified.
 */
package com.lanreren.gui.main;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.LightGray;
import com.lanreren.analysis.Analysis;
import com.lanreren.control.common.ControlFactory;
import com.lanreren.control.common.api.Controler;
import com.lanreren.core.AppInfo;
import com.lanreren.core.Preferences;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.coverage.Messages;
import com.lanreren.licensing.ProductFeature;
import com.lanreren.data.appapi.ApplicationGuiConf$OPTIONS;
import com.lanreren.data.appapi.ApplicationGuiConf$REPORTS;
import com.lanreren.data.appapi.ApplicationGuiConf$TABS;
import com.lanreren.gui.common.AnalysisSettings;
import com.lanreren.gui.common.EventBus;
import com.lanreren.gui.common.PageView;
import com.lanreren.gui.tabs.CoverWizardHandler;
import com.lanreren.gui.tabs.CoverageTab;
import com.lanreren.gui.tabs.FilesTab;
import com.lanreren.gui.tabs.FiltersTab;
import com.lanreren.gui.tabs.StatementTab;
import com.lanreren.util.gui.ProgressDialogLogic;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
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
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import net.miginfocom.swing.MigLayout;

/**
 * The main frame of the application.
 */

@SuppressWarnings("serial")
public final class MainFrame extends JFrame implements Analysis
{
	/**
	 * Read by refreshState and by the updater lambdas, which read this field each time they run,
	 * not when they were created.
	 */
	private ReqProject project;
	private JProgressBar progressBar;
	private JTextPane logPane;
    /**
     * Package-private, together with tabs and supportItem, so the listener classes in this package
     * can reach them; every file and report command goes through this handler.
     */
    CoverWizardHandler actions;
    PageView tabs;
    
    private JMenu optionsMenu;
    private JMenu reportsMenu;
    JMenuItem supportItem;
    
    /**
     * Filled only in buildOptionsMenu and run in insertion order by refreshState, so the
     * constructor must create the list before building the menus.
     */
    private ArrayList<GuiUpdater> guiUpdaters;
    
    /**
     * Option checkboxes keyed by property ID and handed to actions.setup; a duplicate ID keeps the
     * later checkbox.
     */
    private HashMap<String, JCheckBox> checkBoxes = new HashMap<String, JCheckBox>();
    private GuiConfiguration guiConfig;
	private JMenu fileMenu;
	private JMenuItem saveItem;
	/**
	 * Adds, in order: the extraction section (only when visible), a disabled Control heading with
	 * one settings item per controller, the report section, the advanced settings item, then the
	 * data reader section.
	 */
	private void buildOptionsMenu(JMenuBar menuBar, final GuiConfiguration guiConfig) throws IOException {
    
		this.optionsMenu = new JMenu(Messages.getString("common.OPTIONS"));
		menuBar.add(optionsMenu);
		
		if (guiConfig.isVisible(ApplicationGuiConf$OPTIONS.extraction)) {
			addPropertySection(Messages.getString("common.EXTRACTION"), guiConfig);
		}

		this.optionsMenu.add(new JSeparator());
		JLabel label = new JLabel(Messages.getString("common.CONTROL"));
		label.setEnabled(false);
		this.optionsMenu.add(label);

		// Uses the list loaded by the constructor; this method calls getControlers without a load
		// of its own.
		List<Controler> controlers = ControlFactory.getInstance().getControlers();
		for (final Controler controler : controlers) {
			final JMenuItem controlerItem = new JMenuItem();
			this.optionsMenu.add(controlerItem);
			controlerItem.setText(String.format("%s - %s...", controler.getName(), Messages.getString("common.SETTINGS")));
			controlerItem.setToolTipText(String.format("Defines the settings for the '%s' checks.", controler.getName()));
			controlerItem.addActionListener(new ControlerActionListener(this, controler));

			// Picks the checked-on or checked-off icon from controler.isEnabled(project) on every
			// refreshState, so the icon follows the project instead of being fixed at build time.
			GuiUpdater updater = () -> {
				URL url;
				if (controler.isEnabled(project)) {
					url = MainFrame.class.getResource("/icons/checked-on-icon-16x16.png");
				} else {
					url = MainFrame.class.getResource("/icons/checked-off-icon-16x16.png");
				}
				controlerItem.setIcon(new ImageIcon(url));
			};
			guiUpdaters.add(updater);
		}
		
		addPropertySection(Messages.getString("common.REPORT"), guiConfig);

		// build advanced option menu item
		JMenuItem advancedItem = new JMenuItem(Messages.getString("common.ADVANCEDSETTINGS") + "...");
		this.optionsMenu.add(advancedItem);
		advancedItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/settings-icon-16x16.png")));
		// Ctrl+Alt+R; the PDF item uses plain Ctrl+R, and the Alt modifier keeps them apart. The
		// masks are distinct bits, so adding them gives the same value as OR.
		advancedItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK));
		advancedItem.addActionListener(new RefreshActionListener(this));
		
		addPropertySection(Messages.getString("common.DATAREADER"), guiConfig);
	}
	
	/**
	 * The category string is the localized label, used both as the definition lookup key and as
	 * the heading text. A category with no definitions adds nothing, not even a separator.
	 */
	private void addPropertySection(String category, final GuiConfiguration guiConfig) {
		List<PropertyDefinition> propertyDefinitions = PropertyDefinitions.instance().getDefinitionByCategory(category);
		if (propertyDefinitions.size() == 0) {
			return;
		}
		this.optionsMenu.add(new JSeparator());
		JLabel label = new JLabel(category);
		label.setEnabled(false);
		this.optionsMenu.add(label);

		for (final PropertyDefinition propertyDefinition : propertyDefinitions) {
	
			// the extended coverage matrix option is hidden when the coverage report is not available
			boolean hidden = propertyDefinition.getID().equals(ProjectProperties.OPTION_EXTENDED_COVERAGE_MATRIX.getID()) && !guiConfig.isVisible(ApplicationGuiConf$REPORTS.coverage);
			
			// The extended coverage matrix checkbox is left out when the coverage report is
			// hidden; every other definition gets a checkbox.
			if (hidden == false) {
				// Checked only when assertions are enabled; without them, a non-Boolean default
				// fails with ClassCastException at the cast below.
				assert(propertyDefinition.getDefaultValue() instanceof Boolean);
				final JCheckBox checkBox = new JCheckBox(propertyDefinition.getName());
		        // Starts from the definition's default; the updater below replaces it with the
		        // project's value on the first refreshState, which the constructor calls before
		        // showing the frame.
		        checkBox.setSelected((Boolean) propertyDefinition.getDefaultValue());
				checkBox.setToolTipText(propertyDefinition.getDescription());
				checkBox.addActionListener(new CheckBoxPropertyListener(this, checkBox, propertyDefinition));
				this.optionsMenu.add(checkBox);
	
				GuiUpdater updater = () -> checkBox.setSelected(project.getBooleanProperty(propertyDefinition));
				guiUpdaters.add(updater);
				checkBoxes.put(propertyDefinition.getID(), checkBox);
			}
		}
	}
	
    
	/**
	 * Builds and shows the main frame for the given project.
	 * 
	 * @throws Exception if the frame cannot be built
     */
	public MainFrame(ReqProject p) throws Exception
	{
       	EventBus.SINGLETON.register(this);
       	
        try {
        	// Set before any of the frame's Swing components are created, so menus, tabs and
        	// toolbar take this look and feel; a failure is rethrown unchanged and aborts
        	// construction.
        	UIManager.setLookAndFeel("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
		} catch (Exception e) {
			throw e;
		}
        
        
  		PlasticXPLookAndFeel.setCurrentTheme(new LightGray());
   		     	       		
   		// 1000 ms initial delay; ToolTipManager is shared, so this applies to every tooltip in the
   		// application.
   		ToolTipManager.sharedInstance().setInitialDelay(1000);
   			
		this.project = p;
		this.guiUpdaters = new ArrayList<GuiUpdater>();
        AppInfo.setInitialized(true);
        this.guiConfig = new GuiConfiguration();

		// Enabled controllers get onLoadGui before tabs and menus are built, so any changes they
		// make to guiConfig decide which tabs and report items appear.
		Iterator<Controler> iter = ControlFactory.getInstance().load(Preferences.getInstance()).getControlers().iterator();
		while(iter.hasNext()) {
			final Controler controler = iter.next();
			if (controler.isEnabled(p)) {
				controler.onLoadGui(this.guiConfig);
			}
		}

		// Called after the controller hooks, so it sees the configuration they adjusted.
		this.guiConfig.clearStatementTagsIfHidden(p);
				
		this.tabs = new PageView();
        this.actions = new CoverWizardHandler();

        // ------------------------------------------------
        // build pages and panels
		// ------------------------------------------------
		JPanel panel = new JPanel();
		
		// Pages are added in the fixed order files, statements, coverages, filters, each only when
		// visible.
		if (guiConfig.isVisible(ApplicationGuiConf$TABS.FILES)) tabs.addPage(new FilesTab(p, guiConfig));
		if (guiConfig.isVisible(ApplicationGuiConf$TABS.STATEMENTS)) tabs.addPage(new StatementTab(p));
		if (guiConfig.isVisible(ApplicationGuiConf$TABS.COVERAGES)) tabs.addPage(new CoverageTab(p));
		if (guiConfig.isVisible(ApplicationGuiConf$TABS.FILTERS)) tabs.addPage(new FiltersTab(p));
		panel.setLayout(new MigLayout("", "[5px,grow,fill]", "[5px,grow,fill]"));
		panel.add(tabs, "cell 0 0,alignx left,aligny top");
		
		JPanel progressPanel = new JPanel();
		// Row 1 is fixed at 20px (min:pref:max) for the progress bar; row 2 grows to hold the log.
		progressPanel.setLayout(new MigLayout("", "[482px,grow,fill]", "[20px:20px:20px][34px,grow,fill]"));
		
		this.progressBar = new JProgressBar();
		progressPanel.add(this.progressBar, "cell 0 0,grow");
		
		JScrollPane scrollPane = new JScrollPane();
		this.logPane = new JTextPane();
		scrollPane.setViewportView(this.logPane);
		this.logPane.setEditable(false);
		
		progressPanel.add(scrollPane, "cell 0 1,grow");
				
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel, progressPanel);
		splitPane.setContinuousLayout(true);
		// A weight of 0.5 gives the tab area and the progress area equal shares of any extra
		// height.
		splitPane.setResizeWeight(0.5);
		this.getContentPane().add(splitPane);

		// on utilise (en le castant) le séparateur déjà présent
	    BasicSplitPaneDivider divider = (BasicSplitPaneDivider) splitPane.getComponent(2);
	    divider.setBackground(Color.GRAY);
	    divider.setBorder(null);
	    splitPane.setDividerSize(4);
        
		// A 520x560 frame with the divider 340 px from the top gives the tabs 340 px and the
		// progress area the rest, minus the 4 px divider.
		this.setSize(520, 560);
		this.setMinimumSize(new Dimension(400, 450));
		splitPane.setDividerLocation(340);
		
		// icon
	    Toolkit kit = Toolkit.getDefaultToolkit();
	    Image img = kit.getImage(MainFrame.class.getResource("/icons/Lanreren_Icon_64x64.PNG"));		
		this.setIconImage(img);
	    		
		// set position
		java.awt.Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
    	// Shifts by half the frame size (520/2 = 260, 560/2 = 280) so the frame's center falls on
    	// the screen's center point.
    	center.translate(-260, -280);
		this.setLocation(center);
			
		// define menu
		JMenuBar menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);
		
		// ------------------------------------------------
		// Build menu "file"
		// ------------------------------------------------
		
		this.fileMenu = new JMenu(Messages.getString("common.FILE"));
		fileMenu.setMnemonic('F');
		menuBar.add(fileMenu);

		
		JMenuItem newProjectItem = new JMenuItem(Messages.getString("common.NEW"));
		newProjectItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/load-icon-16x16.png")));
		newProjectItem.addActionListener(new NewProjectListener(this, guiConfig));
		newProjectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
		fileMenu.add(newProjectItem);

		JMenuItem openItem = new JMenuItem(Messages.getString("common.OPEN"));
		openItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/load-icon-16x16.png")));
		openItem.addActionListener(new OpenFileListener(this));
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		fileMenu.add(openItem);
		
		RecentFilesMenu recentFilesMenu = new RecentFilesMenu(this.actions);
		fileMenu.add(recentFilesMenu);
		
		fileMenu.addSeparator();
		
		saveItem = new JMenuItem(Messages.getString("common.SAVE"));
		saveItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/save-icon-16x16.png")));
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        saveItem.addActionListener(new SaveListener(this));
		// Initial state only; refreshState sets it again on every load, save or page change.
		saveItem.setEnabled(project.isModified());
		fileMenu.add(saveItem);
		
		JMenuItem saveAsItem = new JMenuItem(Messages.getString("common.SAVEAS"));
		saveAsItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/save-icon-16x16.png")));
		fileMenu.add(saveAsItem);
		saveAsItem.addActionListener(new SaveAsListener(this));

		fileMenu.addSeparator();
		JMenuItem closeItem = new JMenuItem(Messages.getString("common.CLOSE"));
		closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
		// Goes through CloseListener, which calls close(false); closing the window calls
		// close(true) from processWindowEvent.
		closeItem.addActionListener(new CloseListener(this));
		fileMenu.add(closeItem);
				
		// ------------------------------------------------
		// Build menu "report"
		// ------------------------------------------------
			
        this.reportsMenu = new JMenu(Messages.getString("common.REPORTS"));
        this.reportsMenu.setMnemonic('R');
        menuBar.add(this.reportsMenu);

        // Each report item is added only when guiConfig shows it; shortcuts are Ctrl+M, Ctrl+E and
        // Ctrl+R, and the text item has none.
        if (guiConfig.isVisible(ApplicationGuiConf$REPORTS.coverage)) {
    		JMenuItem coverageItem = new JMenuItem(Messages.getString("WizardCover.MENU_COVERAGETAB"));
    		reportsMenu.add(coverageItem);
    		coverageItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/report-xls-icon-16x16.png")));
    		coverageItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
    		coverageItem.addActionListener(new CoverageReportListener(this));
        }
        
        if (guiConfig.isVisible(ApplicationGuiConf$REPORTS.verif)) {
    		JMenuItem extractItem = new JMenuItem(Messages.getString("WizardCover.MENU_EXTRACT"));
    		reportsMenu.add(extractItem);
    		extractItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/matrice-icon-16x16.png")));
    		extractItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
    		extractItem.addActionListener(new VerifyReportListener(this));
        }
        
        if (guiConfig.isVisible(ApplicationGuiConf$REPORTS.pdf)) {
    		JMenuItem pdfItem = new JMenuItem(Messages.getString("WizardCover.MENU_COVERAGE_ANALYSIS"));
    		pdfItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/report-pdf-icon-16x16.png")));
    		pdfItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
    		pdfItem.addActionListener(new PdfReportListener(this));
    		reportsMenu.add(pdfItem);
        }
        
        if (guiConfig.isVisible(ApplicationGuiConf$REPORTS.text)) {
        	JMenuItem textItem = new JMenuItem(Messages.getString("WizardCover.mMntTxtReport.text"));
    		textItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/txt-icon-16x16.png")));
    		textItem.addActionListener(new TextReportListener(this));
    		reportsMenu.add(textItem);
        }

        // The developers submenu is created only when at least one of its two items will be added,
        // so it is never empty.
        if (guiConfig.isVisible(ApplicationGuiConf$REPORTS.eclipse) || guiConfig.isVisible(ApplicationGuiConf$REPORTS.java)) {
        	JMenu subMenu = new JMenu(Messages.getString("WizardCover.mnForDeveloppers.text"));
        	reportsMenu.add(subMenu);
        	if (guiConfig.isVisible(ApplicationGuiConf$REPORTS.eclipse)) {
        		JMenuItem eclipseItem = new JMenuItem(Messages.getString("WizardCover.mntmEclipseC.text"));
        		subMenu.add(eclipseItem);
        		eclipseItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/eclipse-icon-16x16.png")));
        		eclipseItem.addActionListener(new EclipseReportListener(this));
        	}

        	if (guiConfig.isVisible(ApplicationGuiConf$REPORTS.java)) {
        		JMenuItem javaItem = new JMenuItem(Messages.getString("WizardCover.mntmJavaEnum.text"));
        		subMenu.add(javaItem);
        		javaItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/java-icon-16x16.png")));
        		javaItem.addActionListener(new JavaReportListener(this));
        	}
        }

        // ------------------------------------------------
        // Build menu "options"
        // ------------------------------------------------
		
        buildOptionsMenu(menuBar, guiConfig);
		
		// ------------------------------------------------
		// Build "help" menu
		// ------------------------------------------------
		
		JMenu helpMenu = new JMenu(Messages.getString("common.HELP"));
		helpMenu.setMnemonic('H');
		menuBar.add(helpMenu);
		
		JMenuItem manualItem = new JMenuItem(Messages.getString("WizardCover.MENU_HELP_CONTENT"));
		manualItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/help-icon-16x16.png")));
		manualItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		manualItem.addActionListener(new ManualPageListener(this));
		helpMenu.add(manualItem);

		supportItem = new JMenuItem(Messages.getString("common.SUPPORT"));
		supportItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/support-icon-16x16.png")));
		supportItem.addActionListener(new SupportActionListener(this));
		// Decided once here; SupportActionListener checks availability again on each click and may
		// hide the item.
		supportItem.setVisible(ProductFeature.Support.isAvailable());
		helpMenu.add(supportItem);
		
		JMenuItem aboutItem = new JMenuItem(Messages.getString("common.ABOUT"));
		aboutItem.setIcon(new ImageIcon(MainFrame.class.getResource("/icons/about-icon-16x16.png")));
		aboutItem.addActionListener(new OpenHelpListener(this));
		helpMenu.add(aboutItem);
        
		// ------------------------------------------------
        // build toolbar
		// ------------------------------------------------

		this.toolbar = new Toolbar(this.guiConfig, this.actions, this.tabs);
		this.getContentPane().add(this.toolbar, BorderLayout.PAGE_START);

		ArrayList<AbstractButton> controls = new ArrayList<AbstractButton>();
		controls.addAll(this.toolbar.getButtons());
		// Toolbar buttons plus the File, Reports and Options menus go to ProgressDialogLogic; the
		// Help menu is not in this list.
		controls.addAll(Arrays.asList(this.fileMenu, this.reportsMenu, this.optionsMenu));
		
		ProgressDialogLogic monitor = new ProgressDialogLogic(this.progressBar, this.logPane, controls.toArray(new AbstractButton[controls.size()]));
		// Only checked with assertions enabled; it holds when at least one property section
		// produced a checkbox.
		assert(this.checkBoxes.size() > 0);
		// Called in this order: setup, then showNote, then tabs.initialize, after all menus, the
		// toolbar and the monitor exist.
		this.actions.setup(this, this.project,
				this.tabs, monitor, this.checkBoxes);
		this.actions.showNote();
				
		this.tabs.initialize();

		// Closing disposes this frame instead of exiting the VM.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Runs before setVisible, so title, icons, checkboxes and Save state are correct when the
		// frame first appears.
		this.refreshState();
		this.setVisible(true);
	}
    
    @Override
    protected final void processWindowEvent(final WindowEvent e)
    {
        // JFrame's own handling runs first and applies DISPOSE_ON_CLOSE, so on WINDOW_CLOSING the
        // frame is already disposed when actions.close(true) runs.
        super.processWindowEvent(e);
        switch (e.getID())
        {
        case WindowEvent.WINDOW_CLOSING:
            actions.close(true);
            break;
        default:
            break;
        }
    }
    
	private Toolbar toolbar;
    		
	/**
	 * Updates the GUI when project is modified.
	 */
	private void refreshState()
	{
		boolean modified = this.project.isModified();
		
		// With a format such as "%s - %s%s", application name A and file p.xml modified, the title
		// is "A - p.xml*"; an unsaved project shows the unsaved message in place of the file name.
		String fileName = (this.project.getFileName() != null) ? this.project.getFileName() : Messages.getString("common.UNSAVED");
		String titleFormat = guiConfig.getTitleFormat();
		setTitle(String.format(titleFormat, AppInfo.getName(), fileName, modified ? "*" : ""));
		
		Iterator<GuiUpdater> iter = guiUpdaters.iterator();
		while (iter.hasNext()) {
			GuiUpdater updater = iter.next();
			updater.updateGUI();
		}

		// Menu item and toolbar button follow the same flag, so both enable together.
		saveItem.setEnabled(modified);
        this.toolbar.getSaveButton().setEnabled(modified);
							
	}
	
	@Override
	public final void configure(AnalysisSettings setting)
	{
		// Three settings are ignored, three run refreshState, any other value throws
		// IllegalArgumentException, and a null setting throws NullPointerException from the
		// switch.
		switch (setting)
		{
			case ON_OPTION_CHANGED:
			case ON_CHANGE_ADVANCED_REGEXP:
			case ON_CHANGE_CONTROL_SETTINGS:
				break;

			case ON_LOAD:
			case ON_SAVE:				
			case ON_PAGE_MODIFIED:
				refreshState();
				break;

			// unknown
			default:
				throw new IllegalArgumentException();
		}
	}
}
