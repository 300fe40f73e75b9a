/*
 * Launches a Node.js app through a tracing wrapper script and checks its settings, with every
 * user-edited value held in one settings object that is only ever replaced as a whole through
 * setTraceSettings. The editor, XML loading and the refactoring listener all pass through
 * setTraceSettings, which also drops the cached config file so that getConfigFile resolves the new
 * path. getState runs checkConfiguration and turns hard errors into an ExecutionException before a
 * TraceProfileState is returned. createCommandLine builds the process in a fixed order: node
 * options, the spyNode.js script with its three flags, then the app's own arguments.
 */
package com.intellij.javascript.trace.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RefactoringListenerProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.internal.statistic.UsageTrigger;
import com.intellij.javascript.trace.TraceBundle;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.UndoRefactoringElementAdapter;
import com.intellij.util.containers.HashMap;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class TraceNodeConfiguration extends TraceRunConfiguration
                                    implements RunConfigurationWithSuppressedDefaultRunAction, RefactoringListenerProvider {

  /**
   * Shared with the editor, whose PortField starts from this value.
   */
  public static final int DEFAULT_TRACE_SERVER_PORT = 3547;

  private TraceNodeRunConfigurationSettings mySettings;

  /**
   * Resolved lazily from the config path and reused until setTraceSettings drops it. It stays null while the path is empty or
   * the file can't be found, so later calls try again.
   */
  private VirtualFile myConfigFile;

  public TraceNodeConfiguration(Project project, @NotNull ConfigurationFactory factory, String name) {
    super(project, factory, name);
    // Argument order, as also used by the refactoring listener: port, config path, trace limits,
    // node path, node params, working dir, app path, app params, env, pass-parent-env. A project
    // with no base path gets an empty working dir, which checkConfiguration rejects until the user
    // sets one.
    mySettings = new TraceNodeRunConfigurationSettings(DEFAULT_TRACE_SERVER_PORT, "", null, "", "",
                                                       StringUtil.notNullize(project.getBasePath()), "", "", new HashMap<String, String>(),
                                                       true);
  }

  @NotNull
  @Override
  public JSONObject getConfigJson() {
    // "path" is always present, even as an empty string; trace limits add their own keys only when
    // set, and the editor stores limits only when the config path is empty.
    java.util.HashMap<String, Object> values = new java.util.HashMap<String, Object>();
    values.put("path", mySettings.getConfigPath());
    if (mySettings.getTraceLimits() != null) {
      mySettings.getTraceLimits().addToConfigJson(values);
    }
    return new JSONObject(values);
  }

  @NotNull
  @Override
  public GeneralCommandLine createCommandLine() {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    // Any non-empty value of this environment variable flips the flag passed to
    // Utils.getServerScriptPath below.
    String debugPortStr = System.getenv("DEBUG_SPY_JS");
    boolean useSource = !StringUtil.isEmpty(debugPortStr);
    commandLine.withEnvironment(mySettings.getEnv());
    // With NONE the child process sees only the variables from the settings map, not the IDE's
    // environment.
    commandLine.withParentEnvironmentType(mySettings.isPassParentEnv() ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                                                       : GeneralCommandLine.ParentEnvironmentType.NONE);
    commandLine.withWorkDirectory(mySettings.getWorkingDir());
    commandLine.setExePath(mySettings.getNodePath());
    // ParametersList.parse splits on spaces but keeps quoted arguments together; node options must
    // come before the script path or node would hand them to the script.
    String nodeOptions = mySettings.getNodeParams().trim();
    if (StringUtil.isNotEmpty(nodeOptions)) {
      commandLine.addParameters(ParametersList.parse(nodeOptions));
    }
    commandLine.addParameter(Utils.getServerScriptPath("spyNode.js", !useSource));
    commandLine.addParameter("--spyJsServerPort=" + getProxyPort());
    // The traced app goes in as an absolute path inside a flag rather than as a positional
    // argument, so the wrapper script receives it regardless of the working directory.
    commandLine.addParameter("--spyJsTracedApp=" + mySettings.getAppFile().getAbsolutePath());
    commandLine.addParameter("--spyJsChildProc=false");
    // App arguments go last, after the wrapper's flags.
    String appOptions = mySettings.getAppParams().trim();
    if (StringUtil.isNotEmpty(appOptions)) {
      commandLine.addParameters(ParametersList.parse(appOptions));
    }
    return commandLine;
  }

  @Override
  public void configurationStarted(@NotNull ProcessHandler processHandler) {
    UsageTrigger.trigger(TraceBundle.message("usage.node.config.start"));
    super.configurationStarted(processHandler);
  }


  @Nullable
  @Override
  public VirtualFile getConfigFile() {
    // A null result is not cached, so an empty path or a file that does not exist yet is looked up
    // again on the next call.
    if (!StringUtil.isEmpty(mySettings.getConfigPath()) && myConfigFile == null) {
      myConfigFile = VfsUtil.findFileByIoFile(new File(mySettings.getConfigPath()), false);
    }
    return myConfigFile;
  }

  @Override
  public int getProxyPort() {
    return mySettings.getProxyPort();
  }

  @NotNull
  public TraceNodeRunConfigurationSettings getTraceSettings() {
    return mySettings;
  }

  public void setTraceSettings(@NotNull TraceNodeRunConfigurationSettings settings) {
    mySettings = settings;
    // Clearing the cache is required; otherwise getConfigFile would keep returning the file for
    // the old path.
    myConfigFile = null;
  }

  @Override
  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new TraceNodeRunConfigurationEditor(getProject());
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // Checks run in order and the first failure wins; the node path must name an absolute,
    // existing, executable file, while the working dir is only checked for being non-blank.
    String nodePath = mySettings.getNodePath();
    if (StringUtil.isEmptyOrSpaces(nodePath)) {
      throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.emptyNodePath"));
    }
    File node = new File(nodePath);
    if (!node.isFile() || !node.canExecute() || !node.isAbsolute()) {
      throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.incorrectNodePath"));
    }
    String workingDirPath = mySettings.getWorkingDir();
    if (StringUtil.isEmptyOrSpaces(workingDirPath)) {
      throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.incorrectWorkingDirPath"));
    }
    if (StringUtil.isEmptyOrSpaces(mySettings.getAppPath())) {
      throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.emptyAppPath"));
    }
    File app = mySettings.getAppFile();
    if (!app.isFile() || !app.isAbsolute() || !app.exists()) {
      throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.incorrectAppPath"));
    }
    // The config file is optional; an empty or blank path skips this check.
    String configPath = mySettings.getConfigPath();
    if (!StringUtil.isEmptyOrSpaces(configPath)) {
      File config = new File(configPath);
      if (!config.isFile() || !config.exists()) {
        throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.incorrectConfigPath"));
      }
    }
  }

  @Nullable
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    // RuntimeConfigurationError is a subclass of RuntimeConfigurationException, so its catch must
    // come first; only errors block the launch, and any other configuration exception is ignored.
    try {
      checkConfiguration();
    }
    catch (RuntimeConfigurationError e) {
      throw new ExecutionException(e.getMessage());
    }
    catch (RuntimeConfigurationException ignore) {
    }
    return new TraceProfileState(getProject(), env);
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    // Goes through setTraceSettings so the cached config file is dropped along with the old
    // settings.
    setTraceSettings(TraceNodeSettingsSerializationUtil.readFromXml(element));
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    TraceNodeSettingsSerializationUtil.writeToXml(element, getTraceSettings());
  }

  @Nullable
  @Override
  public RefactoringElementListener getRefactoringElementListener(PsiElement element) {
    // VirtualFile paths use forward slashes, so the stored path is normalized before comparing,
    // e.g. C:\proj\spy.conf.js becomes C:/proj/spy.conf.js.
    if (StringUtil.isEmpty(mySettings.getConfigPath())) return null;
    VirtualFile file = PsiUtilBase.asVirtualFile(element);
    if (file == null) {
      return null;
    }
    String path = file.getPath();
    String configPath = FileUtil.toSystemIndependentName(mySettings.getConfigPath());
    if (configPath.equals(path)) {
      return new UndoRefactoringElementAdapter() {
        @Override
        protected void refactored(
          @NotNull
          PsiElement element,
          @Nullable
          String oldQualifiedName
        ) {
          VirtualFile newFile = PsiUtilBase.asVirtualFile(element);
          if (newFile != null) {
            // The new path is stored in platform form; every other value is copied from mySettings
            // as read when the refactoring happens, so edits made after the listener was created
            // are kept.
            String newPath = FileUtil.toSystemDependentName(newFile.getPath());
            setTraceSettings(new TraceNodeRunConfigurationSettings(
                                mySettings.getProxyPort(),
                                newPath,
                                mySettings.getTraceLimits(),
                                mySettings.getNodePath(),
                                mySettings.getNodeParams(),
                                mySettings.getWorkingDir(),
                                mySettings.getAppPath(),
                                mySettings.getAppParams(),
                                mySettings.getEnv(),
                                mySettings.isPassParentEnv()
                )
            );
          }
        }
      };
    }
    return null;
  }
}
