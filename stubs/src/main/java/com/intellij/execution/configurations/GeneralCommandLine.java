// Stand-in for the IDE platform's GeneralCommandLine.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** An executable, its parameters, environment and work directory, started with ProcessBuilder. */
public class GeneralCommandLine {
  public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;
  private File myWorkDirectory;
  private Charset myCharset = StandardCharsets.UTF_8;

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public String getExePath() {
    return myExePath;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(String... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
  }

  public List<String> getParametersList() {
    return myParameters;
  }

  public GeneralCommandLine withCharset(Charset charset) {
    myCharset = charset;
    return this;
  }

  public Charset getCharset() {
    return myCharset;
  }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    if (environment != null) {
      myEnvironment.putAll(environment);
    }
    return this;
  }

  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  public ParentEnvironmentType getParentEnvironmentType() {
    return myParentEnvironmentType;
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    myWorkDirectory = path == null ? null : new File(path);
    return this;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public String getCommandLineString() {
    List<String> all = new ArrayList<>();
    all.add(myExePath);
    all.addAll(myParameters);
    return all.stream().map(s -> s.contains(" ") ? '"' + s + '"' : s).collect(Collectors.joining(" "));
  }

  public Process createProcess() throws ExecutionException {
    List<String> command = new ArrayList<>();
    command.add(myExePath);
    command.addAll(myParameters);
    ProcessBuilder builder = new ProcessBuilder(command);
    // SYSTEM and CONSOLE both keep the inherited environment here; the IDE's CONSOLE also loads
    // the login shell's variables on macOS.
    if (myParentEnvironmentType == ParentEnvironmentType.NONE) {
      builder.environment().clear();
    }
    builder.environment().putAll(myEnvironment);
    if (myWorkDirectory != null) {
      builder.directory(myWorkDirectory);
    }
    // The executable and work directory are not checked first, so a missing one comes out as the
    // IOException's message rather than the IDE's specific exception.
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }
}
