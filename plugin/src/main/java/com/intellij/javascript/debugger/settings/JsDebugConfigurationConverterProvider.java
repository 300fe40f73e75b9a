/*
 * Rewrites old JavaScript debug run configurations of type JavascriptDebugSession into the unified
 * JavaScript debug configuration during project conversion. The run-configuration processor
 * reports that conversion is needed when any non-default configuration of that type exists, then
 * passes each one to convert, which edits the element in place. convert changes the type and
 * carries the URL and engine options over from the old local or remote settings child. It moves
 * remote mapping elements up to the configuration element, deletes both old children and
 * serializes a freshly built configuration into the element.
 */
package com.intellij.javascript.debugger.settings;

import com.intellij.conversion.ConversionContext;
import com.intellij.conversion.ConversionProcessor;
import com.intellij.conversion.ConverterProvider;
import com.intellij.conversion.ProjectConverter;
import com.intellij.conversion.RunManagerSettings;
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration;
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType;
import com.intellij.openapi.util.text.StringUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class JsDebugConfigurationConverterProvider extends ConverterProvider {
  protected JsDebugConfigurationConverterProvider() {
    super("js-debug-configuration-converter");
  }

  @NotNull
  @Override
  public String getConversionDescription() {
    return "JavaScript Remote and Local run configuration will be converted into unified JavaScript run configuration";
  }

  @NotNull
  @Override
  public ProjectConverter createConverter(@NotNull ConversionContext context) {
    return new ProjectConverter() {
      @Override
      public ConversionProcessor<RunManagerSettings> createRunConfigurationsConverter() {
        return new ConversionProcessor<RunManagerSettings>() {
          @Override
          public boolean isConversionNeeded(RunManagerSettings settings) {
            // Stops at the first matching configuration, since one is enough to require
            // conversion.
            for (Element element : settings.getRunConfigurations()) {
              if (isJsRemoteRunConfiguration(element)) {
                return true;
              }
            }
            return false;
          }

          @Override
          public void process(RunManagerSettings settings) {
            for (Element element : settings.getRunConfigurations()) {
              if (isJsRemoteRunConfiguration(element)) {
                convert(element);
              }
            }
          }
        };
      }
    };
  }

  public static boolean isJsRemoteRunConfiguration(Element element) {
    // The type is compared case-insensitively. Entries marked default="true" are templates and are
    // left unconverted.
    return "JavascriptDebugSession".equalsIgnoreCase(element.getAttributeValue("type")) && !"true".equals(element.getAttributeValue("default"));
  }

  public static void convert(Element element) {
    element.setAttribute("type", JavascriptDebugConfigurationType.getTypeInstance().getId());
    element.removeAttribute("factoryName");

    Element localSettings = element.getChild("JSDebuggerConfigurationSettings");
    // The local child takes priority, and the remote child is looked up only when there is no
    // local one. A non-null remoteSettings therefore means the configuration is remote.
    Element remoteSettings = localSettings == null ? element.getChild("JSRemoteDebuggerConfigurationSettings") : null;
    Element settings = localSettings == null ? remoteSettings : localSettings;
    if (settings != null) {
      // Starts from a configuration with default values and no project. Only the URI and engine id
      // are filled in from the old options.
      JavaScriptDebugConfiguration newConfiguration = new JavaScriptDebugConfiguration(null,
          JavascriptDebugConfigurationType.getTypeInstance().getFactory(), "");

      // The children are copied first because removeContent detaches them. That detachment is also
      // what lets a mapping tag be attached to the configuration element below, since a JDOM
      // element can have only one parent.
      Object[] objects = settings.getChildren().toArray();
      settings.removeContent();

      for (Object object : objects) {
        Element tag = (Element)object;
        if ("option".equals(tag.getName())) {
          String optionName = tag.getAttributeValue("name");
          // An empty value attribute becomes null.
          String optionValue = StringUtil.nullize(tag.getAttributeValue("value"));
          if ("fileUrl".equals(optionName)) {
            newConfiguration.setUri(optionValue);
          }
          else if ("engineId".equals(optionName)) {
            // The value "embedded" is not copied, so the new configuration keeps its default
            // engine id.
            if (!"embedded".equals(optionValue)) {
              newConfiguration.setEngineId(optionValue);
            }
          }
        }
        else if (remoteSettings != null) {
          if ("mapping".equals(tag.getName())) {
            element.addContent(tag);
          }
        }
      }

      // Both children are removed whichever one was read, so no stale settings remain next to the
      // new serialized data.
      element.removeChild("JSDebuggerConfigurationSettings");
      element.removeChild("JSRemoteDebuggerConfigurationSettings");

      JavaScriptDebugConfiguration.serialize(newConfiguration, element);
    }
  }
}
