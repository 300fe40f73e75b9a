/*
 * Form for editing the traced Node configuration: the constructor builds every field once,
 * resetEditorFrom copies a configuration's settings into them, and applyEditorTo builds a fresh
 * settings object and hands it to setTraceSettings. When exactly one Node interpreter is detected,
 * its path fills in for an empty interpreter field both on display and on save. The config file
 * field controls the trace limits panel: limits can be edited, and are saved, only while no config
 * path is entered. The app file field rewrites absolute paths under the working directory into
 * relative ones.
 */
package com.intellij.javascript.trace.execution;

import com.intellij.execution.configuration.EnvironmentVariablesComponent;
import com.intellij.javascript.nodejs.NodeDetectionUtil;
import com.intellij.javascript.nodejs.NodeUIUtil;
import com.intellij.javascript.trace.TraceBundle;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.PortField;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.SwingHelper;

import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TraceNodeRunConfigurationEditor extends SettingsEditor<TraceNodeConfiguration> {
  private final TextFieldWithHistoryWithBrowseButton myNodeInterpreterPathTextFieldWithBrowseButton;
  private final PortField myTraceServerPortField;
  private final JPanel myRootComponent;
  private final RawCommandLineEditor myNodeParamsField;
  private final TextFieldWithBrowseButton myWorkingDirField;
  private final RawCommandLineEditor myAppParamsField;
  private final EnvironmentVariablesComponent myEnvironmentComponent;
  private final TextFieldWithBrowseButton myAppField;
  private final TextFieldWithHistoryWithBrowseButton myConfig;
  /**
   * Set only when detection finds exactly one interpreter; with zero or several it is null and an
   * empty field stays empty.
   */
  private final String myTheOnlyNodePath;
  private final TraceLimitsPanel myTraceLimitsPanel;

  public TraceNodeRunConfigurationEditor(@NotNull Project project) {
    List<File> nodePaths = NodeDetectionUtil.listAllPossibleNodeInterpreters();
    if (nodePaths.size() == 1) {
      myTheOnlyNodePath = nodePaths.get(0).getAbsolutePath();
    }
    else {
      myTheOnlyNodePath = null;
    }
    myNodeInterpreterPathTextFieldWithBrowseButton = NodeUIUtil.createNodeInterpreterTextField(project);
    myTraceServerPortField = new PortField(TraceNodeConfiguration.DEFAULT_TRACE_SERVER_PORT);
    myConfig = TraceConfigurationEditorUtils.createConfigurationFileTextField(project);
    // The panel is read when the event fires, not now, so it only has to exist by the first text
    // change; an empty config path makes the limits editable again.
    myConfig.getChildComponent().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        myTraceLimitsPanel.setEditable(StringUtil.isEmpty(myConfig.getChildComponent().getText()));
      }
    });
    myNodeParamsField = new RawCommandLineEditor();
    myNodeParamsField.setDialogCaption(TraceBundle.message("configuration.label.node.params.dialogTitle"));
    myWorkingDirField = createWorkingDirTextField(project);
    // The app field reads the working dir text each time it sets text, to decide whether to show a
    // relative path.
    myAppField = createAppFileTextField(project, myWorkingDirField.getTextField());
    myAppParamsField = new RawCommandLineEditor();
    myAppParamsField.setDialogCaption(TraceBundle.message("configuration.label.node.appParams.dialogTitle"));
    myEnvironmentComponent = new EnvironmentVariablesComponent();
    // The label text is kept and the component's own label removed, so FormBuilder can place the
    // text in its label column like the other rows.
    String envLabelText = myEnvironmentComponent.getLabel().getText();
    myEnvironmentComponent.remove(myEnvironmentComponent.getLabel());
    myTraceLimitsPanel = new TraceLimitsPanel();
    myRootComponent = FormBuilder.createFormBuilder()
      .addLabeledComponent(TraceBundle.message("configuration.label.node"), myNodeInterpreterPathTextFieldWithBrowseButton)
      .addLabeledComponent(TraceBundle.message("configuration.label.node.params"), myNodeParamsField)
      .addLabeledComponent(TraceBundle.message("configuration.label.node.workDir"), myWorkingDirField)
      .addLabeledComponent(TraceBundle.message("configuration.label.node.file"), myAppField)
      .addLabeledComponent(TraceBundle.message("configuration.label.node.appParams"), myAppParamsField)
      .addLabeledComponent(envLabelText, myEnvironmentComponent)
      .addLabeledComponent(TraceBundle.message("configuration.label.configFile"), myConfig)
      .addLabeledComponent(TraceBundle.message("configuration.label.traceLimits"), myTraceLimitsPanel)
      .addLabeledComponent(TraceBundle.message("configuration.label.port"), myTraceServerPortField)
      .getPanel();
  }


  @Override
  protected void resetEditorFrom(TraceNodeConfiguration configuration) {
    TraceNodeRunConfigurationSettings settings = configuration.getTraceSettings();
    String nodePath = settings.getNodePath();
    // Shows the single detected interpreter when nothing is stored, e.g. a stored "" with one
    // detected /usr/bin/node displays /usr/bin/node.
    if (nodePath.isEmpty() && myTheOnlyNodePath != null) {
      nodePath = myTheOnlyNodePath;
    }
    TraceConfigurationEditorUtils.setTextAndAddToHistory(myNodeInterpreterPathTextFieldWithBrowseButton.getChildComponent(), nodePath);
    myNodeParamsField.setText(settings.getNodeParams());
    myWorkingDirField.setText(settings.getWorkingDir());
    myAppField.setText(settings.getAppPath());
    myAppParamsField.setText(settings.getAppParams());
    myEnvironmentComponent.setEnvs(settings.getEnv());
    myEnvironmentComponent.setPassParentEnvs(settings.isPassParentEnv());
    TraceConfigurationEditorUtils.setTextAndAddToHistory(myConfig.getChildComponent(), settings.getConfigPath());
    // nullize maps "" to null, so both an empty and a missing config path count as no config.
    boolean noConfig = StringUtil.nullize(settings.getConfigPath()) == null;
    myTraceLimitsPanel.setEditable(noConfig);
    // With no stored limits, setValue is skipped and the panel keeps whatever values it already
    // had.
    if (noConfig && settings.getTraceLimits() != null) {
      myTraceLimitsPanel.setValue(settings.getTraceLimits());
    }
    myTraceServerPortField.setValue(settings.getProxyPort());
  }

  @Override
  protected void applyEditorTo(TraceNodeConfiguration configuration) throws ConfigurationException {
    String nodePath = myNodeInterpreterPathTextFieldWithBrowseButton.getChildComponent().getText();
    // The same fallback as on display, so saving an untouched empty field stores the detected
    // path.
    if (nodePath.isEmpty() && myTheOnlyNodePath != null) {
      nodePath = myTheOnlyNodePath;
    }
    String configPath = myConfig.getChildComponent().getText();
    // Limits are stored only when the config path is empty; otherwise null, so the config file
    // alone controls tracing.
    configuration.setTraceSettings(new TraceNodeRunConfigurationSettings(myTraceServerPortField.getNumber(),
                                                                         StringUtil.notNullize(configPath),
                                                                         StringUtil.isEmpty(configPath) ? myTraceLimitsPanel.getValue() : null,
                                                                         StringUtil.notNullize(nodePath),
                                                                         StringUtil.notNullize(myNodeParamsField.getText()),
                                                                         StringUtil.notNullize(myWorkingDirField.getText()),
                                                                         StringUtil.notNullize(myAppField.getText()),
                                                                         StringUtil.notNullize(myAppParamsField.getText()),
                                                                         myEnvironmentComponent.getEnvs(),
                                                                         myEnvironmentComponent.isPassParentEnvs())
    );
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // Returns the panel built once in the constructor, so every call gets the same component.
    return myRootComponent;
  }

  @NotNull
  private static TextFieldWithBrowseButton createWorkingDirTextField(@NotNull Project project) {
    TextFieldWithBrowseButton textFieldWithBrowseButton = new TextFieldWithBrowseButton();
    // The browse dialog only allows choosing a single folder.
    SwingHelper.installFileCompletionAndBrowseDialog(project, textFieldWithBrowseButton, TraceBundle
                                                       .message("configuration.label.node.workDir.dialogTitle"),
                                                     FileChooserDescriptorFactory.createSingleFolderDescriptor()
    );
    return textFieldWithBrowseButton;
  }

  @NotNull
  private static TextFieldWithBrowseButton createAppFileTextField(@NotNull Project project, @NotNull final JTextField baseDir) {
    // Every setText, including the one from resetEditorFrom, passes through refineText; e.g. with
    // base /home/u/app, /home/u/app/src/main.js is shown as src/main.js in platform separators.
    TextFieldWithBrowseButton textFieldWithBrowseButton = new TextFieldWithBrowseButton(new JTextField() {
      @Override
      public void setText(String text) {
        super.setText(FileUtil.toSystemDependentName(refineText(text, baseDir.getText())));
      }

      @NotNull
      private String refineText(@Nullable String path, @Nullable String baseDirPath) {
        // A null path becomes "", and an empty base dir leaves the path untouched.
        if (StringUtil.isEmpty(path)) return StringUtil.notNullize(path);
        if (StringUtil.isEmpty(baseDirPath)) return StringUtil.notNullize(path);
        File baseDir = new File(baseDirPath);
        File file = new File(path);
        // Only absolute paths against an existing directory are rewritten; relative paths and
        // paths outside the base are kept as given.
        if (file.isAbsolute() && baseDir.isDirectory()) {
          // The strict check means the base directory itself is never turned into an empty
          // relative path.
          boolean inside = FileUtil.isAncestor(baseDir, file, true);
          if (inside) {
            String relativePath = FileUtil.getRelativePath(baseDir, file);
            // getRelativePath can return null, in which case the original path is kept.
            if (relativePath != null) {
              return relativePath;
            }
          }
        }
        return StringUtil.notNullize(path);
      }
    });
    // The browse dialog only offers single JavaScript files.
    SwingHelper.installFileCompletionAndBrowseDialog(project, textFieldWithBrowseButton,
                                                     TraceBundle.message("configuration.label.node.file.dialogTitle"),
                                                     FileChooserDescriptorFactory.createSingleFileDescriptor(JavaScriptFileType.INSTANCE));
    return textFieldWithBrowseButton;
  }
}
