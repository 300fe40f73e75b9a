/*
 * Runs a Node.js "spy.js" tracing server on a proxy port, can route the system proxy through that
 * port, and can open a browser at a target URL. getConfigJson describes the target to the server,
 * either as a config file path or as a URL, plus optional trace limits. createCommandLine builds
 * the server process. Every method reads one settings object, and setTraceSettings replaces it and
 * clears the cached config file. configurationStarted and configurationStopped send proxy start
 * and stop requests for the same port.
 */
package com.intellij.javascript.trace.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.CompatibilityAwareRunProfile;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RefactoringListenerProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.ide.browsers.BrowserStarter;
import com.intellij.ide.browsers.StartBrowserSettings;
import com.intellij.ide.browsers.WebBrowserManager;
import com.intellij.internal.statistic.UsageTrigger;
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration;
import com.intellij.javascript.trace.TraceBundle;
import com.intellij.javascript.trace.execution.systemProxy.ProxyConfigurator;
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

import java.io.File;
import java.util.HashMap;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class TraceBrowserConfiguration extends TraceRunConfiguration
  implements RunConfigurationWithSuppressedDefaultRunAction, RefactoringListenerProvider,
             CompatibilityAwareRunProfile {

  public static final int DEFAULT_TRACE_SERVER_PORT = 3546;

  /**
   * Going by the argument order used in the refactoring listener, the defaults are: port 3546, no
   * config file, system proxy on, empty config and node paths, no browser opening, no browser id
   * and no trace limits. The empty node path means a fresh configuration fails checkConfiguration
   * until a node path is set.
   */
  private TraceBrowserRunConfigurationSettings mySettings =
    new TraceBrowserRunConfigurationSettings(DEFAULT_TRACE_SERVER_PORT, false, true, "", "", false, null, null);

  /**
   * Resolved lazily by getConfigFile, dropped by setTraceSettings. It stays null while the file cannot be found, so each call
   * retries the lookup.
   */
  private VirtualFile myConfigFile;

  public TraceBrowserConfiguration(Project project,
                                   @NotNull ConfigurationFactory factory,
                                   String name) {
    super(project, factory, name);
  }

  @Override
  @NotNull
  public JSONObject getConfigJson() {
    boolean hasConfigurationFile = mySettings.hasConfig();
    // In config-file mode the path goes under key "path" unchanged. In URL mode backslashes are
    // turned into slashes, so "C:\site\index.html" is sent as "C:/site/index.html" under key
    // "url".
    String config = hasConfigurationFile ? mySettings.getConfigPath() : mySettings.getUrl();
    HashMap<String, Object> values = new HashMap<>();
    if (!hasConfigurationFile) {
      config = config.replace("\\", "/");
    }

    values.put(hasConfigurationFile ? "path" : "url", config);
    // The limits write their own entries into the same map, next to the "path" or "url" key.
    if (mySettings.getTraceLimits() != null) {
      mySettings.getTraceLimits().addToConfigJson(values);
    }
    return new JSONObject(values);
  }

  @Override
  @NotNull
  public GeneralCommandLine createCommandLine() {
    String nodePath = mySettings.getNodePath();
    int serverPort = mySettings.getProxyPort();

    // A non-empty DEBUG_SPY_JS switches to the source server script. If the value also parses as
    // an int, for example "5858", node gets --debug-brk=5858 and --debug. A non-numeric value
    // still selects the source script but adds no debug flags.
    String debugPortStr = System.getenv("DEBUG_SPY_JS");
    boolean useSource = !StringUtil.isEmpty(debugPortStr);
    boolean debug = useSource;
    int debugPort = 0;
    if (useSource) {
      try {
        debugPort = Integer.parseInt(debugPortStr);
      } catch (Exception ignored) {
        debug = false;
      }
    }

    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setExePath(nodePath);
    if (debug) {
      commandLine.addParameter("--debug-brk=" + debugPort);
      commandLine.addParameter("--debug");
    }

    // The second argument is true only when DEBUG_SPY_JS is empty or unset.
    commandLine.addParameter(Utils.getServerScriptPath("spy.js", !useSource));
    commandLine.addParameter("--port=" + serverPort);

    return commandLine;
  }

  @Override
  @Nullable
  public VirtualFile getConfigFile() {
    if (mySettings.hasConfig() && myConfigFile == null) {
      myConfigFile = VfsUtil.findFileByIoFile(new File(mySettings.getConfigPath()), false);
    }
    return myConfigFile;
  }

  @Override
  public void configurationStarted(@NotNull ProcessHandler processHandler) {
    UsageTrigger.trigger(TraceBundle.message("usage.browser.config.start"));
    // The same port is passed to requestStop in configurationStopped, so the start and stop
    // requests match.
    if (mySettings.isSystemProxyUsed()) {
      ProxyConfigurator.getInstance().requestStart(mySettings.getProxyPort());
    }

    // A browser opens only in URL mode with a non-empty URL, so config-file targets never open one
    // here.
    if (mySettings.needToOpenBrowser() && !mySettings.hasConfig() && !StringUtil.isEmpty(mySettings.getUrl())) {
      String browserId = mySettings.getBrowserId();
      StartBrowserSettings settings = new StartBrowserSettings();
      settings.setSelected(true);
      settings.setUrl(mySettings.getUrl());
      // An empty browser id falls back to the first active browser. Any other id is looked up in
      // WebBrowserManager.
      settings.setBrowser(
        StringUtil.isEmpty(browserId) ? WebBrowserManager.getInstance().getFirstActiveBrowser() : WebBrowserManager.getInstance()
          .findBrowserById(browserId));
      // Only a plain browser is started here, without attaching the JavaScript debugger.
      settings.setStartJavaScriptDebugger(false);
      new BrowserStarter(this, settings, processHandler).start();
    }
  }

  @Override
  public void configurationStopped() {
    if (mySettings.isSystemProxyUsed()) {
      ProxyConfigurator.getInstance().requestStop(mySettings.getProxyPort());
    }
  }

  @Override
  public int getProxyPort() {
    return mySettings.getProxyPort();
  }

  @NotNull
  public TraceBrowserRunConfigurationSettings getTraceSettings() {
    return mySettings;
  }

  public void setTraceSettings(@NotNull TraceBrowserRunConfigurationSettings settings) {
    mySettings = settings;
    // Clearing the cache makes getConfigFile resolve the new config path instead of returning the
    // file found for the old settings.
    myConfigFile = null;
  }

  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new TraceBrowserRunConfigurationEditor(getProject());
  }

  public void checkConfiguration() throws RuntimeConfigurationException {
    String nodePath = mySettings.getNodePath();
    // This is checked before File is built, so a blank path gets its own message rather than the
    // generic incorrect-path one.
    if (nodePath.trim().isEmpty()) {
      throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.emptyNodePath"));
    }
    File node = new File(nodePath);
    // The path must be absolute, so a bare "node" is rejected even if it is on PATH.
    if (!node.isFile() || !node.canExecute() || !node.isAbsolute()) {
      throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.incorrectNodePath"));
    }
    // The config path is checked only in config-file mode, so a stale path is ignored while a URL
    // is used.
    if (mySettings.hasConfig()) {
      String configPath = mySettings.getConfigPath();
      if (configPath.trim().isEmpty()) {
        throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.emptyConfigPath"));
      }
      File config = new File(configPath);
      if (!config.isFile() || !config.exists()) {
        throw new RuntimeConfigurationError(TraceBundle.message("configuration.validation.incorrectConfigPath"));
      }
    }
  }

  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    try {
      // Errors become an ExecutionException, whose message is the validation text, and this blocks
      // the launch.
      checkConfiguration();
    } catch (RuntimeConfigurationError e) {
      throw new ExecutionException(e.getMessage());
    } catch (RuntimeConfigurationException e) {
      //warnings don't block the launch
    }
    return new TraceProfileState(getProject(), env);
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    // This goes through setTraceSettings so that a config file cached from earlier settings is
    // dropped.
    setTraceSettings(TraceBrowserSettingsSerializationUtil.readFromXml(element));
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    TraceBrowserSettingsSerializationUtil.writeToXml(element, getTraceSettings());
  }

  @Nullable
  public RefactoringElementListener getRefactoringElementListener(PsiElement element) {
    // A listener is returned only when the refactored element is the configured config file. The
    // paths are compared after converting the stored path to forward slashes.
    if (!mySettings.hasConfig()) {
      return null;
    }
    VirtualFile file = PsiUtilBase.asVirtualFile(element);
    if (file == null) {
      return null;
    }
    String path = file.getPath();
    String configPath = FileUtil.toSystemIndependentName(mySettings.getConfigPath());
    if (configPath.equals(path)) {
      return new UndoRefactoringElementAdapter() {
        protected void refactored(@NotNull PsiElement element, @Nullable String oldQualifiedName) {
          VirtualFile newFile = PsiUtilBase.asVirtualFile(element);
          if (newFile != null) {
            String newPath = FileUtil.toSystemDependentName(newFile.getPath());
            // Settings are rebuilt rather than edited. The new path is stored in the platform's
            // separator form, config-file mode stays on, and every other field is copied from the
            // current settings.
            setTraceSettings(new TraceBrowserRunConfigurationSettings(
              mySettings.getProxyPort(),
              true,
              mySettings.isSystemProxyUsed(),
              newPath,
              mySettings.getNodePath(),
              mySettings.needToOpenBrowser(),
              mySettings.getBrowserId(),
              mySettings.getTraceLimits()));
          }
        }
      };
    }

    return null;
  }

  @Override
  public boolean mustBeStoppedToRun(@NotNull RunConfiguration configuration) {
    // A running JavaScript debug configuration has to be stopped before this one runs, but only
    // when the system proxy is in use.
    return configuration instanceof JavaScriptDebugConfiguration && mySettings.isSystemProxyUsed();
  }
}
