/*
 * Holds the settings of one JavaScript Debug run configuration and saves them as XML attributes
 * plus one mapping child per URL mapping. A configuration is a local or a remote variant, decided
 * by which of the type's factories created it; isRemote() is consulted by validation,
 * serialization and the settings editor. readExternal and serialize form a matched pair: anything
 * serialize leaves out reads back as null, false or the field's current value. getState hands the
 * runner a run state that starts no process.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A JavaScript Debug run configuration: the URL to debug, the browser engine, whether to break on
 * the first line, and the remote URL mappings of local files.
 */
public class JavaScriptDebugConfiguration implements RunConfiguration {
  private final Project project;
  private final ConfigurationFactory factory;
  private String name;

  private String uri;
  private String engineId;
  private boolean useFirstLineBreakpoints;
  /**
   * The list is final and never replaced: readExternal empties and refills it, and getMappings
   * exposes the same instance.
   */
  private final List<RemoteUrlMappingBean> mappings = new ArrayList<RemoteUrlMappingBean>();

  public JavaScriptDebugConfiguration(@Nullable Project project, @NotNull ConfigurationFactory factory, String name) {
    this.project = project;
    this.factory = factory;
    this.name = name;
  }

  @Override
  public ConfigurationFactory getFactory() {
    return factory;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public Icon getIcon() {
    return factory.getIcon();
  }

  @Nullable
  public String getUri() {
    return uri;
  }

  public void setUri(@Nullable String uri) {
    this.uri = uri;
  }

  @Nullable
  public String getEngineId() {
    return engineId;
  }

  public void setEngineId(@Nullable String engineId) {
    this.engineId = engineId;
  }

  public boolean isUseFirstLineBreakpoints() {
    return useFirstLineBreakpoints;
  }

  public void setUseFirstLineBreakpoints(boolean value) {
    useFirstLineBreakpoints = value;
  }

  /** The live list of mappings: changes to it change the configuration. */
  @NotNull
  public List<RemoteUrlMappingBean> getMappings() {
    return mappings;
  }

  @Override
  public void readExternal(Element element) {
    // A missing attribute gives null here, and Boolean.parseBoolean(null) is false, so an absent
    // flag reads as false.
    uri = element.getAttributeValue("uri");
    engineId = element.getAttributeValue("engineId");
    useFirstLineBreakpoints = Boolean.parseBoolean(element.getAttributeValue("useFirstLineBreakpoints"));
    if (element.getAttributeValue("remotePort") != null) {
      remoteHost = element.getAttributeValue("remoteHost", "127.0.0.1");
      remotePort = Integer.parseInt(element.getAttributeValue("remotePort"));
    }
    // Clearing first stops repeated reads from accumulating duplicate mappings.
    mappings.clear();
    for (Object child : element.getChildren("mapping")) {
      Element mapping = (Element)child;
      // A mapping missing either attribute gets a null field in the bean.
      mappings.add(new RemoteUrlMappingBean(mapping.getAttributeValue("local-file"), mapping.getAttributeValue("url")));
    }
  }

  @Override
  public void writeExternal(Element element) {
    serialize(this, element);
  }

  /** Writes the configuration's settings into the run configuration element. */
  public static void serialize(@NotNull JavaScriptDebugConfiguration configuration, @NotNull Element element) {
    // Only non-null or true values are written, which matches readExternal's defaults for absent
    // attributes.
    if (configuration.uri != null) {
      element.setAttribute("uri", configuration.uri);
    }
    if (configuration.engineId != null) {
      element.setAttribute("engineId", configuration.engineId);
    }
    if (configuration.useFirstLineBreakpoints) {
      element.setAttribute("useFirstLineBreakpoints", "true");
    }
    if (configuration.isRemote()) {
      element.setAttribute("remoteHost", configuration.remoteHost);
      element.setAttribute("remotePort", String.valueOf(configuration.remotePort));
    }
    for (RemoteUrlMappingBean mapping : configuration.mappings) {
      element.addContent(new Element("mapping").setAttribute("local-file", mapping.localFilePath).setAttribute("url", mapping.remoteUrl));
    }
  }

  @Override
  public com.intellij.execution.configurations.RunProfileState getState(@NotNull com.intellij.execution.Executor executor,
                                                                        @NotNull com.intellij.execution.runners.ExecutionEnvironment environment) {
    // The executor is not used; the runner casts the result to JavaScriptDebugRunState.
    return new JavaScriptDebugRunState(this, environment);
  }

  @Override
  public com.intellij.openapi.options.SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new JavaScriptDebugSettingsEditor(isRemote());
  }

  /** The remote variant needs a port, the local one a URL. */
  @Override
  public void checkConfiguration() throws com.intellij.execution.configurations.RuntimeConfigurationException {
    // The ternary binds as isRemote() ? remotePort <= 0 : (uri == null || uri.isEmpty()). A remote
    // configuration with port 0 fails with "Port is not specified", and a local one with uri ""
    // fails with "URL is not specified". Neither variant checks the other variant's field.
    if (isRemote() ? remotePort <= 0 : uri == null || uri.isEmpty()) {
      throw new com.intellij.execution.configurations.RuntimeConfigurationError(isRemote() ? "Port is not specified" : "URL is not specified");
    }
  }

  /**
   * The port stays 0 until it is set or read, and checkConfiguration rejects 0 for the remote
   * variant.
   */
  private String remoteHost = "127.0.0.1";
  private int remotePort;

  /** Made by the type's remote factory: attaches to a running Node.js or browser. */
  public boolean isRemote() {
    // The instanceof guard keeps the cast from failing for factories of other types. The
    // comparison is by identity, so only the remoteFactory instance of the factory's own type
    // makes a configuration remote.
    return factory.getType() instanceof JavascriptDebugConfigurationType && factory == ((JavascriptDebugConfigurationType)factory.getType()).getRemoteFactory();
  }

  public String getRemoteHost() {
    return remoteHost;
  }

  public void setRemoteHost(String remoteHost) {
    this.remoteHost = remoteHost;
  }

  public int getRemotePort() {
    return remotePort;
  }

  public void setRemotePort(int remotePort) {
    this.remotePort = remotePort;
  }
}
