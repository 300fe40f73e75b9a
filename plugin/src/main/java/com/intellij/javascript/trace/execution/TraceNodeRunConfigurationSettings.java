/*
 * An immutable holder of a Node.js trace's settings, read and written by
 * TraceNodeSettingsSerializationUtil. Apart from resolving the app file, it stores and returns its
 * values unchanged.
 */
package com.intellij.javascript.trace.execution;

import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Map;

/**
 * The settings of a Node.js trace. The app path may be relative to the working directory.
 */
public final class TraceNodeRunConfigurationSettings {
  private final int myProxyPort;
  private final String myConfigPath;
  private final TraceLimits myTraceLimits;
  private final String myNodePath;
  private final String myNodeParams;
  private final String myWorkingDir;
  private final String myAppPath;
  private final String myAppParams;
  private final Map<String, String> myEnv;
  private final boolean myPassParentEnv;

  /**
   * No argument is replaced with a default here, and the environment map is stored as passed, with
   * no copy made in this constructor.
   */
  public TraceNodeRunConfigurationSettings(int proxyPort, String configPath, @Nullable TraceLimits traceLimits, String nodePath,
                                           String nodeParams, String workingDir, String appPath, String appParams,
                                           Map<String, String> env, boolean passParentEnv) {
    myProxyPort = proxyPort;
    myConfigPath = configPath;
    myTraceLimits = traceLimits;
    myNodePath = nodePath;
    myNodeParams = nodeParams;
    myWorkingDir = workingDir;
    myAppPath = appPath;
    myAppParams = appParams;
    myEnv = env;
    myPassParentEnv = passParentEnv;
  }

  public int getProxyPort() {
    return myProxyPort;
  }

  public String getConfigPath() {
    return myConfigPath;
  }

  @Nullable
  public TraceLimits getTraceLimits() {
    return myTraceLimits;
  }

  public String getNodePath() {
    return myNodePath;
  }

  public String getNodeParams() {
    return myNodeParams;
  }

  public String getWorkingDir() {
    return myWorkingDir;
  }

  public String getAppPath() {
    return myAppPath;
  }

  public String getAppParams() {
    return myAppParams;
  }

  public Map<String, String> getEnv() {
    return myEnv;
  }

  public boolean isPassParentEnv() {
    return myPassParentEnv;
  }

  /**
   * The app file, a relative app path taken from the working directory.
   */
  public File getAppFile() {
    // An absolute app path is returned as it is. A relative path such as "src/app.js", with
    // working directory "/work/site", becomes "/work/site/src/app.js".
    File file = new File(myAppPath);
    return file.isAbsolute() ? file : new File(myWorkingDir, myAppPath);
  }
}
