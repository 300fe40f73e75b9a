/*
 * Builds the JavaScript debugger settings page and keeps its widgets in step with the state
 * returned by `settings.getState()`. `reset` copies that state into the form, `isModified`
 * compares the form with it one setting at a time, and `apply` writes the form back into the same
 * state object and then calls static hooks with flags saying which groups changed. Stepping
 * filters are edited in a table and object property names in a case-insensitive sorted list; both
 * are wrapped in toolbar panels built in the constructor. Checkbox listeners enable or disable
 * dependent controls, and `reset` calls the same update methods so enablement matches freshly
 * loaded values.
 */
package com.intellij.javascript.debugger.settings;

import com.intellij.CommonBundle;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings.CustomObjectPresentationState;
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings.JSDebuggerSettingsState;
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings.SteppingFilterState;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.PortField;
import com.intellij.ui.SortedListModel;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBList;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.PatternUtil;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;

public class JSDebuggerConfigurable implements SearchableConfigurable, Configurable.NoScroll {
  /**
   * Shared settings holder; `apply` mutates the object returned by its `getState()` in place
   * rather than replacing it.
   */
  private final JavaScriptDebuggerSettings settings;
  /**
   * Every widget field below is null until `setupUI` assigns it, so nothing may touch them before
   * that call in the constructor.
   */
  private JPanel myMainPanel;
  private JTextField valueTooltipDelayTextField;
  private JCheckBox myShowFunctionsCheckBox;
  private JCheckBox myShowDomPropertiesCheckbox;
  private JCheckBox myShowUserDefinedFunctionsOnlyCheckbox;
  private JCheckBox doNotStepIntoLibraryCodeCheckbox;
  private JCheckBox steppingFiltersEnabledCheckbox;
  private JBTable myFiltersTable;
  private JPanel myFiltersPanel;
  private JCheckBox myEnableAlternativeObjectView;
  private JPanel myPropertiesPanel;
  private JBList myPropertiesList;
  private PortField builtInServerPort;
  private JCheckBox builtInServerAvailableExternallyCheckBox;

  /**
   * Holds the rows shown in the filters table; `reset` fills it with copies of the stored filters,
   * so cell edits change only these copies until `apply` runs.
   */
  private final ListTableModel<SteppingFilterState> myFiltersTableModel;
  /**
   * Keeps property names sorted ignoring case, so adding "b" and then "A" displays "A" above "b"
   * whatever the insertion order.
   */
  private final SortedListModel<String> myPropertiesListModel;

  /**
   * First table column, a per-row on/off flag; reporting `Boolean` as the column class makes the
   * standard Swing table render and edit it as a checkbox. Its name "1" is never shown because the
   * constructor removes the table header.
   */
  private static final ColumnInfo<SteppingFilterState, Boolean> ENABLED_COLUMN = new ColumnInfo<SteppingFilterState, Boolean>("1") {
    @Override
    public Boolean valueOf(SteppingFilterState steppingFilterState) {
      return steppingFilterState.isEnabled();
    }

    @Override
    public void setValue(SteppingFilterState steppingFilterState, Boolean value) {
      // Writes straight into the row object held by `myFiltersTableModel`, not into stored
      // settings.
      steppingFilterState.setEnabled(value);
    }

    @Override
    public boolean isCellEditable(SteppingFilterState o) {
      return true;
    }

    @Override
    public Class getColumnClass() {
      return Boolean.class;
    }
  };
  /**
   * Second column, the URL pattern text; cell edits call `setUrlPattern` directly and do not go
   * through `UrlPatternValidator`, which only checks patterns entered through `addFilter`.
   */
  private static final ColumnInfo<SteppingFilterState, String> URL_PATTERN_COLUMN = new ColumnInfo<SteppingFilterState, String>("2") {
    @Override
    public String valueOf(SteppingFilterState steppingFilterState) {
      return steppingFilterState.getUrlPattern();
    }

    @Override
    public void setValue(SteppingFilterState steppingFilterState, String value) {
      steppingFilterState.setUrlPattern(value);
    }

    @Override
    public boolean isCellEditable(SteppingFilterState o) {
      return true;
    }
  };

  public JSDebuggerConfigurable(JavaScriptDebuggerSettings settings) {
    this.settings = settings;
    // Must come first: every widget field used below is assigned inside `setupUI`.
    setupUI();

    // Port values below 1024 are rejected by the field's own range.
    builtInServerPort.setMin(1024);
    myShowFunctionsCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateShowUserDefinedFunctionsCheckbox();
      }
    });

    // Overriding the no-argument `addRow` sends any such request through `addFilter`'s validated
    // dialog, so a row is added only when the user confirms a pattern rather than as an empty row.
    myFiltersTableModel = new ListTableModel<SteppingFilterState>(new ColumnInfo[]{ENABLED_COLUMN, URL_PATTERN_COLUMN}) {
      @Override
      public void addRow() {
        addFilter();
      }
    };
    myFiltersTable.setModel(myFiltersTableModel);
    // With the header removed, the column names "1" and "2" never appear; an empty table shows the
    // bundle's "no filters" text instead.
    myFiltersTable.setTableHeader(null);
    myFiltersTable.getEmptyText().setText(JSDebuggerBundle.message("text.no.filters"));
    TableColumn checkColumn = myFiltersTable.getColumnModel().getColumn(0);
    // Column 0 is pinned to the preferred width of a plain checkbox, and its max width stops
    // resizing from widening it; with `AUTO_RESIZE_LAST_COLUMN` the URL column takes all remaining
    // width.
    final int checkBoxColumnWidth = new JCheckBox().getPreferredSize().width;
    checkColumn.setPreferredWidth(checkBoxColumnWidth);
    checkColumn.setMaxWidth(checkBoxColumnWidth);

    // Wraps the table in a panel with a toolbar whose up and down actions are turned off.
    JPanel filtersPanel = ToolbarDecorator.createDecorator(myFiltersTable).disableUpAction().disableDownAction().createPanel();
    steppingFiltersEnabledCheckbox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateFiltersTable();
      }
    });
    // Puts the decorated panel where `setupUI` had put the bare table, at `CENTER` of the filters
    // panel.
    myFiltersPanel.remove(myFiltersTable);
    myFiltersPanel.add(filtersPanel, BorderLayout.CENTER);

    myEnableAlternativeObjectView.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updatePropertiesListPanel();
      }
    });
    myPropertiesListModel = new SortedListModel<String>(String.CASE_INSENSITIVE_ORDER);
    myPropertiesList.setModel(myPropertiesListModel);
    myPropertiesPanel.remove(myPropertiesList);
    // Replaces the decorator's add action with `addPropertyName`; the remove action stays as the
    // decorator provides it.
    myPropertiesPanel.add(ToolbarDecorator.createDecorator(myPropertiesList).setAddAction(new AnActionButtonRunnable() {
      @Override
      public void run(AnActionButton anActionButton) {
        addPropertyName();
      }
    }).disableUpAction().disableDownAction().createPanel());
  }

  /**
   * Enables or disables every child of the properties panel, toolbar included, to match the
   * alternative-view checkbox.
   */
  private void updatePropertiesListPanel() {
    GuiUtils.enableChildren(myEnableAlternativeObjectView.isSelected(), myPropertiesPanel);
  }

  private void addPropertyName() {
    // The dialog has no validator, so an empty name can be confirmed and is added; Cancel returns
    // null and adds nothing.
    String propertyName = Messages.showInputDialog(myMainPanel, JSDebuggerBundle.message("label.text.specify.property.name"), JSDebuggerBundle.message("dialog.title.add.property"), null);
    if (propertyName != null) {
      myPropertiesListModel.add(propertyName);
    }
  }

  /**
   * Same pattern as `updatePropertiesListPanel`, but driven by the stepping-filters checkbox and
   * applied to the filters panel.
   */
  private void updateFiltersTable() {
    GuiUtils.enableChildren(steppingFiltersEnabledCheckbox.isSelected(), myFiltersPanel);
  }

  private void addFilter() {
    String pattern = Messages.showInputDialog(myMainPanel, JSDebuggerBundle.message("label.text.specify.url.pattern"),
                                              JSDebuggerBundle.message("dialog.title.stepping.filter"), null, "http://",
                                              new UrlPatternValidator());
    if (pattern != null) {
      // New filters always start enabled.
      myFiltersTableModel.addRow(new SteppingFilterState(true, pattern));
    }
  }

  @Override
  public String getDisplayName() {
    return JSDebuggerBundle.message("javascript.debugger.settings.display.name");
  }

  /**
   * The returned string is a fixed constant, and `getId` reuses it, so the page id and help topic
   * can never diverge.
   */
  @Override
  @NotNull
  public String getHelpTopic() {
    //noinspection ConstantConditions
    return "reference.idesettings.debugger.javascript";
  }

  @Override
  @NotNull
  public String getId() {
    //noinspection ConstantConditions
    return getHelpTopic();
  }

  /**
   * Returning null means a search hit on this page triggers no extra action.
   */
  @Override
  public Runnable enableSearch(String option) {
    return null;
  }

  /**
   * Returns the one panel built in the constructor; every call hands back the same instance.
   */
  @Override
  public JComponent createComponent() {
    return myMainPanel;
  }

  /**
   * Unchecking "show functions" also unchecks and disables "user-defined only"; checking it again
   * re-enables that box but leaves it unchecked.
   */
  private void updateShowUserDefinedFunctionsCheckbox() {
    boolean selected = myShowFunctionsCheckBox.isSelected();
    if (!selected) {
      myShowUserDefinedFunctionsOnlyCheckbox.setSelected(false);
    }
    myShowUserDefinedFunctionsOnlyCheckbox.setEnabled(selected);
  }

  @Override
  public boolean isModified() {
    // Returns true as soon as any widget differs from the stored state.
    JSDebuggerSettingsState s = settings.getState();
    // The tooltip delay is compared as text, so "0300" against a stored 300 counts as modified, as
    // does non-numeric text. Filters and property names are compared with list `equals`, which
    // depends on element order and on `SteppingFilterState.equals`.
    return builtInServerPort.getNumber() != s.builtInServerPort ||
           builtInServerAvailableExternallyCheckBox.isSelected() != s.builtInServerAvailableExternally ||
           !valueTooltipDelayTextField.getText().equals(String.valueOf(s.getValueLookupDelay())) ||
           myShowFunctionsCheckBox.isSelected() != s.isShowFunctions() ||
           myShowUserDefinedFunctionsOnlyCheckbox.isSelected() != s.isShowUserDefinedFunctionsOnly() ||
           myShowDomPropertiesCheckbox.isSelected() != s.isShowDOMProperties() ||
           doNotStepIntoLibraryCodeCheckbox.isSelected() != s.isDoNotStepIntoLibraryCode() ||
           steppingFiltersEnabledCheckbox.isSelected() != s.isSteppingFiltersEnabled() ||
           !myFiltersTableModel.getItems().equals(s.getSteppingFilters()) ||
           myEnableAlternativeObjectView.isSelected() != s.getObjectPresentation().isEnabled() ||
           !myPropertiesListModel.getItems().equals(s.getObjectPresentation().getPropertiesToShow());
  }

  @Override
  public void apply() throws ConfigurationException {
    JSDebuggerSettingsState s = settings.getState();
    // True when either the port number or the external-access flag differs; both are written
    // together.
    boolean builtInServerPortChange = s.builtInServerPort != builtInServerPort.getNumber() ||
                                      s.builtInServerAvailableExternally != builtInServerAvailableExternallyCheckBox.isSelected();
    if (builtInServerPortChange) {
      s.builtInServerPort = builtInServerPort.getNumber();
      s.builtInServerAvailableExternally = builtInServerAvailableExternallyCheckBox.isSelected();
    }

    CustomObjectPresentationState objectPresentation = s.getObjectPresentation();
    List<String> newPropertiesToShow = myPropertiesListModel.getItems();
    // All change flags are computed before the setters below overwrite the state; computed
    // afterwards they would always be false.
    boolean viewSettingsChanged =
      s.isShowFunctions() != myShowFunctionsCheckBox.isSelected() ||
      s.isShowDOMProperties() != myShowDomPropertiesCheckbox.isSelected() ||
      s.isShowUserDefinedFunctionsOnly() != myShowUserDefinedFunctionsOnlyCheckbox.isSelected() ||
      myEnableAlternativeObjectView.isSelected() != objectPresentation.isEnabled() ||
      !newPropertiesToShow.equals(objectPresentation.getPropertiesToShow());
    objectPresentation.setEnabled(myEnableAlternativeObjectView.isSelected());
    objectPresentation.setPropertiesToShow(newPropertiesToShow);

    s.setShowFunctions(myShowFunctionsCheckBox.isSelected());
    s.setShowDOMProperties(myShowDomPropertiesCheckbox.isSelected());
    s.setShowUserDefinedFunctionsOnly(myShowUserDefinedFunctionsOnlyCheckbox.isSelected());
    try {
      // Text that does not parse, such as "abc" or "", leaves the stored delay unchanged with no
      // message. Text that parses, including a negative number such as "-5", is stored as is.
      s.setValueLookupDelay(Integer.parseInt(valueTooltipDelayTextField.getText()));
    }
    catch (NumberFormatException ignored) {
    }
    s.setDoNotStepIntoLibraryCode(doNotStepIntoLibraryCodeCheckbox.isSelected());
    // The rows are copied, as in reset(), so that the stored settings never share the table's rows.
    List<SteppingFilterState> newFilters = new ArrayList<SteppingFilterState>(myFiltersTableModel.getItems().size());
    for (SteppingFilterState filter : myFiltersTableModel.getItems()) {
      newFilters.add(new SteppingFilterState(filter.isEnabled(), filter.getUrlPattern()));
    }
    // Compared against the old state, before the two setters below replace it.
    boolean filtersChange = steppingFiltersEnabledCheckbox.isSelected() != s.isSteppingFiltersEnabled() || !newFilters.equals(s.getSteppingFilters());
    s.setSteppingFiltersEnabled(steppingFiltersEnabledCheckbox.isSelected());
    s.setSteppingFilters(newFilters);

    // Hooks run only after every field of the state has been written, so listeners see the new
    // values. The port hook fires only on a port or access change, while `onSettingsChanged` is
    // called on every apply with both flags.
    if (builtInServerPortChange) {
      JavaScriptDebuggerSettings.onBuiltInServerPortChanged();
    }
    JavaScriptDebuggerSettings.onSettingsChanged(viewSettingsChanged, filtersChange);
  }

  @Override
  public void reset() {
    JSDebuggerSettingsState s = settings.getState();
    builtInServerPort.setNumber(s.builtInServerPort);
    builtInServerAvailableExternallyCheckBox.setSelected(s.builtInServerAvailableExternally);
    myShowFunctionsCheckBox.setSelected(s.isShowFunctions());
    myShowUserDefinedFunctionsOnlyCheckbox.setSelected(s.isShowUserDefinedFunctionsOnly());
    myShowDomPropertiesCheckbox.setSelected(s.isShowDOMProperties());
    valueTooltipDelayTextField.setText(String.valueOf(s.getValueLookupDelay()));
    // Runs after both function checkboxes are set, so stored state with functions hidden leaves
    // the user-defined-only box unchecked and disabled. It is called explicitly because
    // `setSelected` does not fire the `ActionListener`s added in the constructor.
    updateShowUserDefinedFunctionsCheckbox();

    doNotStepIntoLibraryCodeCheckbox.setSelected(s.isDoNotStepIntoLibraryCode());
    steppingFiltersEnabledCheckbox.setSelected(s.isSteppingFiltersEnabled());
    // Copies each stored filter so table edits cannot alter the stored rows before `apply`.
    List<SteppingFilterState> copiedFilters = new ArrayList<SteppingFilterState>(s.getSteppingFilters().size());
    for (SteppingFilterState filter : s.getSteppingFilters()) {
      copiedFilters.add(new SteppingFilterState(filter.isEnabled(), filter.getUrlPattern()));
    }
    myFiltersTableModel.setItems(copiedFilters);
    // Explicit calls here and at the end of the method are needed for the same reason as above:
    // `setSelected` fires no action event, so enablement would otherwise keep its old state.
    updateFiltersTable();

    CustomObjectPresentationState objectPresentation = s.getObjectPresentation();
    myEnableAlternativeObjectView.setSelected(objectPresentation.isEnabled());
    myPropertiesListModel.setAll(objectPresentation.getPropertiesToShow());
    updatePropertiesListPanel();
  }

  /**
   * Nothing is released; the widgets live as long as this instance.
   */
  @Override
  public void disposeUIResources() {
  }

  /**
   * Lays out the form with `GridLayoutManager`: an outer panel of two rows, where the bottom
   * spacer takes extra height and keeps content at the top, and a 10-row, 4-column content grid.
   * Rows run: port and external access, tooltip delay, DOM properties, show functions,
   * user-defined only, alternative view, properties panel, library code, filters enabled, filters
   * panel. Texts come from the `messages/JSDebuggerBundle` resource bundle through the
   * mnemonic-parsing loaders below.
   */
  private void setupUI() {
      JPanel panel1 = new JPanel();
      myMainPanel = panel1;
      panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      final JPanel panel2 = new JPanel();
      panel2.setLayout(new GridLayoutManager(10, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
      panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
      final JLabel label1 = new JLabel();
      this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("setting.value.builtin.server.port.label"));
      panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JLabel label2 = new JLabel();
      this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("setting.value.tooltip.delay.label"));
      panel2.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JTextField textField1 = new JTextField();
      valueTooltipDelayTextField = textField1;
      panel2.add(textField1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
      // Growing spacers in column 3 of rows 0 and 1 take the spare width, keeping the short fields
      // at the left.
      panel2.add(new Spacer(), new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
      panel2.add(new Spacer(), new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
      final JCheckBox checkBox1 = new JCheckBox();
      myShowFunctionsCheckBox = checkBox1;
      this.$$$loadButtonText$$$(checkBox1, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("checkbox.text.show.functions"));
      panel2.add(checkBox1, new GridConstraints(3, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JCheckBox checkBox2 = new JCheckBox();
      myShowDomPropertiesCheckbox = checkBox2;
      this.$$$loadButtonText$$$(checkBox2, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("checkbox.text.show.dom.properties"));
      panel2.add(checkBox2, new GridConstraints(2, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JCheckBox checkBox3 = new JCheckBox();
      myShowUserDefinedFunctionsOnlyCheckbox = checkBox3;
      this.$$$loadButtonText$$$(checkBox3, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("checkbox.text.show.only.user.defined.functions"));
      // The final argument 2 indents this checkbox under "show functions", whose setting it
      // depends on.
      panel2.add(checkBox3, new GridConstraints(4, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
      final JCheckBox checkBox4 = new JCheckBox();
      doNotStepIntoLibraryCodeCheckbox = checkBox4;
      this.$$$loadButtonText$$$(checkBox4, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("checkbox.text.do.not.step.into.library.scripts"));
      panel2.add(checkBox4, new GridConstraints(7, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JCheckBox checkBox5 = new JCheckBox();
      steppingFiltersEnabledCheckbox = checkBox5;
      this.$$$loadButtonText$$$(checkBox5, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("checkbox.text.do.not.step.into.scripts"));
      panel2.add(checkBox5, new GridConstraints(8, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JPanel panel3 = new JPanel();
      myFiltersPanel = panel3;
      panel3.setLayout(new BorderLayout(0, 0));
      panel2.add(panel3, new GridConstraints(9, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
      // A titled border with null title whose inner empty border adds 3 pixels on the left only.
      panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      final JBTable jBTable1 = new JBTable();
      myFiltersTable = jBTable1;
      jBTable1.setShowHorizontalLines(false);
      // Preferred viewport size of 200 by 100 pixels gives the filters table a starting size in
      // the form.
      jBTable1.setPreferredScrollableViewportSize(new Dimension(200, 100));
      jBTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      jBTable1.setColumnSelectionAllowed(false);
      jBTable1.setShowVerticalLines(false);
      panel3.add(jBTable1, BorderLayout.CENTER);
      final JCheckBox checkBox6 = new JCheckBox();
      myEnableAlternativeObjectView = checkBox6;
      this.$$$loadButtonText$$$(checkBox6, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("checkbox.text.show.the.following.properties.for.object.node"));
      panel2.add(checkBox6, new GridConstraints(5, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JPanel panel4 = new JPanel();
      myPropertiesPanel = panel4;
      panel4.setLayout(new BorderLayout(0, 0));
      panel2.add(panel4, new GridConstraints(6, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
      panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      final JBList jBList1 = new JBList();
      myPropertiesList = jBList1;
      panel4.add(jBList1, BorderLayout.CENTER);
      final PortField portField1 = new PortField();
      builtInServerPort = portField1;
      panel2.add(portField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JCheckBox checkBox7 = new JCheckBox();
      builtInServerAvailableExternallyCheckBox = checkBox7;
      this.$$$loadButtonText$$$(checkBox7, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("setting.value.can.accept.external.connections"));
      panel2.add(checkBox7, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final Spacer spacer1 = new Spacer();
      panel1.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
      // Pairs the delay label with its field so the label's mnemonic moves focus into the text
      // field.
      label2.setLabelFor(textField1);
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() {
      // Returns the same panel as `createComponent`.
      return myMainPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
      // Strips '&' markers from the text. The first '&' followed by a character other than '&'
      // marks that character as the mnemonic, and its index in the output is recorded. Example:
      // "Show &DOM" becomes "Show DOM" with mnemonic 'D' at index 5.
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for(int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          // The '&' itself is skipped and the next character is appended. For "A&&B" the second
          // '&' is appended as a literal, giving "A&B" with no mnemonic, and any '&' after the
          // first mnemonic is simply dropped.
          i++;
          // A trailing '&' has no following character, so it is dropped and the loop stops.
          if (i == text.length()) break;
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      component.setText(result.toString());
      if (haveMnemonic) {
        component.setDisplayedMnemonic(mnemonic);
        component.setDisplayedMnemonicIndex(mnemonicIndex);
      }
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
      // Same parsing as `$$$loadLabelText$$$`, but for buttons, which take the mnemonic through
      // `setMnemonic` rather than `setDisplayedMnemonic`.
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for(int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) break;
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      component.setText(result.toString());
      if (haveMnemonic) {
        component.setMnemonic(mnemonic);
        component.setDisplayedMnemonicIndex(mnemonicIndex);
      }
  }

  /**
   * Validator for the add-filter dialog: `checkInput` keeps an empty entry from being accepted,
   * and `canClose` runs when the user confirms.
   */
  private static final class UrlPatternValidator implements InputValidator {
    @Override
    public boolean checkInput(String inputString) {
      return !inputString.isEmpty();
    }

    @Override
    public boolean canClose(String inputString) {
      try {
        // The entered pattern is turned into a regular expression by `PatternUtil.convertToRegex`
        // and compiled only to test it; the compiled `Pattern` is discarded.
        Pattern.compile(PatternUtil.convertToRegex(inputString));
        return true;
      }
      catch (PatternSyntaxException e) {
        // Shows the regex engine's error message, and returning false keeps the input dialog open
        // so the user can correct the pattern.
        Messages.showErrorDialog(JSDebuggerBundle.message("error.message.incorrect.url.pattern", e.getMessage()), CommonBundle.getErrorTitle());
        return false;
      }
    }
  }
}
