/*
 * Builds the form once in the constructor and returns that same panel from createEditor.
 * resetEditorFrom copies a TraceBrowserConfiguration's settings into the fields, and applyEditorTo
 * builds a new settings object from the fields and passes it to setTraceSettings, which also drops
 * the configuration's cached config file. The mode combo decides which of two fields sharing one
 * grid cell is shown and whether the browser controls and limits can be used. A node interpreter
 * found at construction time fills an empty node path on both load and save.
 */
package com.intellij.javascript.trace.execution;

import com.intellij.ide.browsers.BrowserSelector;
import com.intellij.ide.browsers.WebBrowserManager;
import com.intellij.javascript.nodejs.NodeDetectionUtil;
import com.intellij.javascript.nodejs.NodeUIUtil;
import com.intellij.javascript.trace.TraceBundle;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PortField;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.NotNullProducer;
import com.intellij.util.Urls;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.SwingHelper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.builtInWebServer.BuiltInServerOptions;

/**
 * Editor for the browser trace configuration. A combo switches between URL mode and config-file
 * mode, and each mode shows different fields.
 */
public class TraceBrowserRunConfigurationEditor extends SettingsEditor<TraceBrowserConfiguration> {
  /**
   * These combo items are also keys of myConfigLabelMap and are compared with equals, so they must
   * stay distinct.
   */
  private static final String DEFAULT_CONFIG = TraceBundle.message("configuration.type.noConfig");
  private static final String CODE_CONFIG = TraceBundle.message("configuration.type.codeConfig");

  private final JPanel myRootComponent;
  private final TextFieldWithHistoryWithBrowseButton myNodeInterpreterPathTextFieldWithBrowseButton;
  private final PortField myTraceServerPortField;
  private final ComboBox myConfigTypeCombo;
  /**
   * Maps each combo item to the text of myConfigTypeDependentLabel, which names the field beside
   * it; the listener, resetEditorFrom and the initial label all look text up here.
   */
  private final HashMap<String, String> myConfigLabelMap;
  private final JLabel myConfigTypeDependentLabel;
  private final TextFieldWithHistoryWithBrowseButton myConfig;
  private final TextFieldWithHistory myUrl;
  private final JBCheckBox myUseSystemProxy;
  private final BrowserSelector myBrowserSelector;
  private final JBCheckBox myOpenBrowserCheckBox;
  private final JPanel myBrowserContainer;
  private final TraceLimitsPanel myTraceLimitsPanel;

  /**
   * Set only when exactly one interpreter is detected, otherwise null, and never changed
   * afterwards.
   */
  private String myTheOnlyNodePath;
  /**
   * Read only by the URL history producer, which needs the project name.
   */
  private Project myProject;

  public TraceBrowserRunConfigurationEditor(@NotNull Project project) {
    myProject = project;
    myConfigLabelMap = new HashMap<>();
    myConfigLabelMap.put(DEFAULT_CONFIG, TraceBundle.message("configuration.label.url"));
    myConfigLabelMap.put(CODE_CONFIG, TraceBundle.message("configuration.label.config"));

    // When exactly one interpreter is detected, it fills an empty node path in both reset and
    // apply.
    List<File> nodePaths = NodeDetectionUtil.listAllPossibleNodeInterpreters();
    if (nodePaths.size() == 1) {
      myTheOnlyNodePath = nodePaths.get(0).getAbsolutePath();
    }

    myNodeInterpreterPathTextFieldWithBrowseButton = NodeUIUtil.createNodeInterpreterTextField(project);

    myTraceServerPortField = new PortField(TraceBrowserConfiguration.DEFAULT_TRACE_SERVER_PORT);
    // URL mode is the first item, so a fresh combo starts in URL mode, matching the initial label
    // below.
    myConfigTypeCombo = new ComboBox(new Object[]{DEFAULT_CONFIG, CODE_CONFIG}, 180);
    // This listener uses fields assigned further down. It only runs on later selection changes, by
    // which time they are set.
    myConfigTypeCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // The items are plain strings, so toString yields the item itself for the equals check
        // against CODE_CONFIG.
        String selectedValue = myConfigTypeCombo.getSelectedItem().toString();
        myConfigTypeDependentLabel.setText(myConfigLabelMap.get(selectedValue));
        // Keep this in step with resetEditorFrom. Config-file mode hides the URL and browser
        // controls and makes the limits read-only.
        myConfig.setVisible(selectedValue.equals(CODE_CONFIG));
        // Each visibility is derived from the previous one, so exactly one of the two fields is
        // shown and the browser controls and limits follow the URL field.
        myUrl.setVisible(!myConfig.isVisible());
        myBrowserContainer.setVisible(myUrl.isVisible());
        myTraceLimitsPanel.setEditable(myUrl.isVisible());
      }
    });
    myConfigTypeDependentLabel = new JLabel(myConfigLabelMap.get(DEFAULT_CONFIG));

    myConfig = TraceConfigurationEditorUtils.createConfigurationFileTextField(project);

    myUrl = createUrlTextField();

    myBrowserSelector = new BrowserSelector();
    myOpenBrowserCheckBox = new JBCheckBox(TraceBundle.message("configuration.label.openBrowser"));
    // Column 0 holds whichever field is visible and takes all extra width; column 1 holds the
    // browser controls.
    JPanel configOrUrl = new JPanel(new GridBagLayout());
    // The config field and the URL field share cell 0,0; visibility keeps exactly one of them
    // shown.
    configOrUrl.add(myConfig, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                     GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                                                     0, 0));
    configOrUrl.add(myUrl, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                  GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                                                  0, 0));
    myBrowserContainer = new JPanel(new BorderLayout());
    // Zero horizontal weight keeps the browser controls at their preferred width, 5 pixels right
    // of the field.
    configOrUrl.add(myBrowserContainer, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0),
                                                               0, 0));
    myBrowserContainer.add(myOpenBrowserCheckBox, BorderLayout.WEST);
    myBrowserContainer.add(myBrowserSelector.getMainComponent(), BorderLayout.CENTER);

    myUseSystemProxy = new JBCheckBox(TraceBundle.message("configuration.label.systemProxy"));
    myTraceLimitsPanel = new TraceLimitsPanel();

    // Rows appear top to bottom in call order; the system proxy checkbox sits in the label slot
    // with an empty panel as its component.
    myRootComponent = FormBuilder.createFormBuilder()
      .addLabeledComponent(TraceBundle.message("configuration.label.node"),
                           myNodeInterpreterPathTextFieldWithBrowseButton)
      .addLabeledComponent(TraceBundle.message("configuration.label.port"), myTraceServerPortField)
      .addLabeledComponent(TraceBundle.message("configuration.label.use"), myConfigTypeCombo)
      .addLabeledComponent(myConfigTypeDependentLabel, configOrUrl)
      .addLabeledComponent(TraceBundle.message("configuration.label.traceLimits"), myTraceLimitsPanel)
      .addLabeledComponent(myUseSystemProxy, new JPanel (), true)
      .getPanel();
  }

  private TextFieldWithHistory createUrlTextField() {
    TextFieldWithHistory textFieldWithHistory = new TextFieldWithHistory();
    textFieldWithHistory.setHistorySize(-1);
    SwingHelper.addHistoryOnExpansion(textFieldWithHistory, new NotNullProducer<List<String>>() {
      public @NotNull List<String> produce() {
        return Arrays.asList(Urls.newHttpUrl("localhost:" + BuiltInServerOptions.getInstance().getEffectiveBuiltInServerPort(),
                                             '/' + myProject.getName() + '/').toString());
      }
    });
    return textFieldWithHistory;
  }
  
  @Override
  protected void resetEditorFrom(TraceBrowserConfiguration rc) {
    TraceBrowserRunConfigurationSettings settings = rc.getTraceSettings();

    String nodePath = settings.getNodePath();
    // For example, an empty stored path and a single detected interpreter at /usr/bin/node show
    // /usr/bin/node, so the field is not left blank.
    if (nodePath.isEmpty() && myTheOnlyNodePath != null) {
      nodePath = myTheOnlyNodePath;
    }
    TraceConfigurationEditorUtils.setTextAndAddToHistory(
      myNodeInterpreterPathTextFieldWithBrowseButton.getChildComponent(),
      nodePath);

    // This repeats the combo listener's visibility logic, because setSelectedItem alone is not
    // relied on here.
    String configType = settings.hasConfig() ? CODE_CONFIG : DEFAULT_CONFIG;
    myConfigTypeCombo.setSelectedItem(configType);
    myConfigTypeDependentLabel.setText(myConfigLabelMap.get(configType));
    myConfig.setVisible(settings.hasConfig());
    myUrl.setVisible(!settings.hasConfig());
    myBrowserContainer.setVisible(myUrl.isVisible());
    myTraceLimitsPanel.setEditable(myUrl.isVisible());

    // Both fields are filled whatever the mode; applyEditorTo reads only the one belonging to the
    // selected mode.
    TraceConfigurationEditorUtils
      .setTextAndAddToHistory(myConfig.getChildComponent(), settings.getConfigPath());
    TraceConfigurationEditorUtils.setTextAndAddToHistory(myUrl, settings.getUrl());
    // The stored port is shown as is; a new configuration starts with the default 3546.
    myTraceServerPortField.setValue(settings.getProxyPort());
    myUseSystemProxy.setSelected(settings.isSystemProxyUsed());
    // The browser choice and the limits are restored only in URL mode, where those controls are
    // visible.
    myOpenBrowserCheckBox.setSelected(settings.needToOpenBrowser() && myUrl.isVisible());
    // With an empty browser id the selector is left as it was, not cleared.
    if (!StringUtil.isEmpty(settings.getBrowserId()) && myUrl.isVisible()) {
      myBrowserSelector.setSelected(WebBrowserManager.getInstance().findBrowserById(settings.getBrowserId()));
    }
    // Null limits leave the panel showing whatever values it held before.
    if (myUrl.isVisible() && settings.getTraceLimits() != null) {
      myTraceLimitsPanel.setValue(settings.getTraceLimits());
    }
  }

  @Override
  protected void applyEditorTo(TraceBrowserConfiguration rc) throws ConfigurationException {
    // An empty field saves the single detected interpreter instead, the same fallback as
    // resetEditorFrom, so validation in checkConfiguration sees a real path when one was found.
    String nodePath = myNodeInterpreterPathTextFieldWithBrowseButton.getChildComponent().getText();
    if (nodePath.isEmpty() && myTheOnlyNodePath != null) {
      nodePath = myTheOnlyNodePath;
    }

    // Compared by equals with the CODE_CONFIG string, which the combo holds as one of its two
    // items.
    boolean hasConfig = myConfigTypeCombo.getSelectedItem().equals(CODE_CONFIG);
    // Arguments follow the settings constructor order. The fourth slot carries the config path or
    // the URL, depending on the mode, and the limits are dropped in config-file mode.
    rc.setTraceSettings(new TraceBrowserRunConfigurationSettings(
      myTraceServerPortField.getNumber(),
      hasConfig,
      myUseSystemProxy.isSelected(),
      hasConfig ? myConfig.getChildComponent().getText() : myUrl.getText(),
      nodePath,
      myOpenBrowserCheckBox.isSelected(),
      myBrowserSelector.getSelectedBrowserId(),
      hasConfig ? null : myTraceLimitsPanel.getValue()
    ));
  }

  /**
   * The panel is built once in the constructor, so repeated calls return the same component.
   */
  @NotNull
  protected JComponent createEditor() {
    return myRootComponent;
  }

}
