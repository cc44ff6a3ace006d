/*
 * Lays out the statement-definition wizard page as a MigLayout grid: syntax marker fields, a
 * custom-tag list with add, edit and delete buttons beside it, and a read-only preview area at the
 * bottom. The constructor only creates and places components. The protected fields are left for
 * subclasses to fill, read and wire to listeners, while the private labels stay fixed. Placement
 * comes from each "cell column row [spanx spany]" constraint, not from the order of add calls, so
 * a component created early can be added later without moving it.
 */
package com.lanreren.wizard.gui;

import com.lanreren.app.ReqProject;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.shared.ColorScheme;
import com.lanreren.wizard.FontUtil;
import com.lanreren.wizard.framework.WizardPage;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Declares no abstract methods here; being abstract only keeps the bare layout from being
 * instantiated directly.
 */
public abstract class AbstractPageStatementGui extends WizardPage {

    protected JTextField beginStatField;
    protected JTextField statIdField;
    protected JTextField endStatField;
    protected JTextField deletedField;
    protected JTextArea previewArea;
    protected JTextField endTextField;
    protected JTextField versionField;
    private JLabel beginStatLabel;
    private JLabel endStatLabel;
    protected JLabel syntaxLabel;
    /**
     * Typed to RequirementAttributeImpl entries, but no model is set on it in this class.
     */
    protected JList<RequirementAttributeImpl> customTagList;
    protected JButton deleteButton;
    protected JButton editButton;
    protected JButton addButton;
    protected JLabel customTagsLabel;
    protected JTextField leafField;
    private JLabel linkedLabel;
    protected JTextField linkedField;

    public AbstractPageStatementGui(ReqProject project) {
        // Passes the project, the localized page title and the localized description to
        // WizardPage.
        super(project, I18N.of("common.STATEMENT"), I18N.of("PageStatement.GUI_STATDEF_DESC")); //$NON-NLS-1$ //$NON-NLS-2$
        // Six columns and eleven rows. Row 1 holds the labels above the syntax fields in row 2,
        // and rows 6 to 8 hold the three buttons beside the tag list. The last row holds the
        // preview and has a 40px minimum and an 80px preferred height; it takes part of the spare
        // vertical space.
        setLayout(new MigLayout(
                "", "[][83.00,grow][83.00][75.00,leading][90,leading][90,grow]", "[][2.00px][13.00px][][][][][][grow][][40px:80px,grow 30,baseline]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JLabel lblSyntax = new JLabel(I18N.of("common.SYNTAX"));
        lblSyntax.setForeground(ColorScheme.TEXT_SECONDARY);
        FontUtil.applyBold(lblSyntax);
        add(lblSyntax, "cell 0 0");

        // Created here but added at cell 1 2 further down; the cell constraint, not this order,
        // fixes where it appears.
        statIdField = new JTextField();
        statIdField.setToolTipText(I18N.of("PageStatement.GUI_STATID_DESC")); //$NON-NLS-1$

        beginStatLabel = new JLabel("BEGIN STAT");
        beginStatLabel.setToolTipText(""); //$NON-NLS-1$
        add(beginStatLabel, "cell 0 1,alignx center,aligny center");

        syntaxLabel = new JLabel("Syntax");
        // Spans columns 1 to 4, so it sits centred over the statement ID field, which spans the
        // same four columns.
        add(syntaxLabel, "cell 1 1 4 1,alignx center,aligny center");

        endStatLabel = new JLabel("END STAT");
        add(endStatLabel, "cell 5 1,alignx center,aligny center");

        beginStatField = new JTextField();
        beginStatField.setToolTipText(I18N.of("PageStatement.GUI_BEGINSTAT_DESC")); //$NON-NLS-1$
        // Row 2 holds the begin marker, statement ID and end marker fields from left to right,
        // each under its label in row 1.
        add(beginStatField, "cell 0 2,growx,aligny baseline");
        beginStatField.setColumns(10);
        statIdField.setHorizontalAlignment(SwingConstants.LEFT);
        add(statIdField, "cell 1 2 4 1,grow");
        statIdField.setColumns(10);
        endStatField = new JTextField();
        endStatField.setToolTipText(I18N.of("PageStatement.0")); //$NON-NLS-1$
        add(endStatField, "cell 5 2,growx");
        endStatField.setColumns(10);

        JLabel lblEndText = new JLabel("END TEXT");
        add(lblEndText, "cell 0 3,alignx center,aligny center");

        endTextField = new JTextField();
        endTextField.setToolTipText(I18N.of("PageStatement.GUI_ENDTEXT_DESC")); //$NON-NLS-1$
        // Row 3 pairs each label with its field: END TEXT in columns 0 and 1, LEAF in columns 2
        // and 3, LINKED in columns 4 and 5.
        add(endTextField, "cell 1 3,growx");
        endTextField.setColumns(10);

        JLabel lblLeaf = new JLabel("LEAF");
        add(lblLeaf, "cell 2 3,alignx center");

        leafField = new JTextField();
        leafField.setToolTipText(I18N.of("AbstractPageStatementGui.textFieldLeaf.toolTipText")); //$NON-NLS-1$
        leafField.setColumns(10);
        add(leafField, "cell 3 3,growx");

        linkedLabel = new JLabel("LINKED");
        add(linkedLabel, "cell 4 3,alignx center");

        linkedField = new JTextField();
        linkedField.setToolTipText(I18N.of("AbstractPageStatementGui.textFieldLinked.toolTipText")); //$NON-NLS-1$
        linkedField.setColumns(10);
        add(linkedField, "cell 5 3,growx");

        JLabel lblVersion = new JLabel("VERSION");
        // Row 4 pairs VERSION and DELETED the same way; columns 4 and 5 of this row stay empty.
        add(lblVersion, "cell 0 4,alignx center");

        versionField = new JTextField();
        versionField.setToolTipText(I18N.of("PageStatement.GUI_VERSION_DESC")); //$NON-NLS-1$
        versionField.setColumns(10);
        add(versionField, "cell 1 4,growx");

        JLabel lblDeleted = new JLabel("DELETED");
        lblDeleted.setToolTipText(""); //$NON-NLS-1$
        add(lblDeleted, "cell 2 4,alignx center,aligny center");

        deletedField = new JTextField();
        deletedField.setToolTipText(I18N.of("PageStatement.GUI_DELETED_DESC")); //$NON-NLS-1$
        add(deletedField, "cell 3 4,growx");
        deletedField.setColumns(10);

        addButton = new JButton(I18N.of("common.ADD")); //$NON-NLS-1$
        add(addButton, "cell 0 6,growx,aligny center");

        JScrollPane scrollPane = new JScrollPane();
        // Spans five columns and three rows (6 to 8), so the list sits to the right of the add,
        // edit and delete buttons stacked in column 0.
        add(scrollPane, "cell 1 6 5 3,grow"); //$NON-NLS-1$
        customTagList = new JList<>();
        customTagList.setToolTipText(I18N.of("AbstractPageStatementGui.istCustomTag.toolTipText")); //$NON-NLS-1$
        // Four visible rows only set the list's preferred height; the grow constraint on its cell
        // may stretch it further.
        customTagList.setVisibleRowCount(4);
        scrollPane.setViewportView(customTagList);

        editButton = new JButton(I18N.of("common.EDIT")); //$NON-NLS-1$
        add(editButton, "cell 0 7,growx,aligny center");

        deleteButton = new JButton(I18N.of("common.DELETE")); //$NON-NLS-1$
        add(deleteButton, "cell 0 8,growx,aligny top");

        JLabel lblPreview = new JLabel(I18N.of("common.PREVIEW"));
        lblPreview.setForeground(ColorScheme.TEXT_SECONDARY);
        FontUtil.applyBold(lblPreview);
        add(lblPreview, "cell 0 9");

        JScrollPane scrollPane_1 = new JScrollPane();
        // There is no horizontal scroll bar and line wrap is on, so long preview text wraps to the
        // width instead of scrolling sideways.
        scrollPane_1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane_1, "cell 0 10 6 1,grow"); //$NON-NLS-1$

        previewArea = new JTextArea();
        scrollPane_1.setViewportView(previewArea);
        previewArea.setRows(3);
        previewArea.setLineWrap(true);
        FontUtil.applyBoldWithFamily(previewArea, "Courier New", true);
        previewArea.setBackground(ColorScheme.EXTRACTION_PREVIEW);
        // The preview is display-only and cannot be typed into.
        previewArea.setEditable(false);

        customTagsLabel = new JLabel();
        customTagsLabel.setForeground(ColorScheme.TEXT_SECONDARY);
        FontUtil.applyBold(customTagsLabel);
        customTagsLabel.setText(I18N.of("AbstractCustomTagListHelper.lLblCustomTags.text")); //$NON-NLS-1$
        // Added last but placed in row 5, directly above the tag list; its five-column span lets
        // the heading run across both the buttons and the list.
        add(customTagsLabel, "cell 0 5 5 1,alignx left,aligny center"); //$NON-NLS-1$

    }

}
