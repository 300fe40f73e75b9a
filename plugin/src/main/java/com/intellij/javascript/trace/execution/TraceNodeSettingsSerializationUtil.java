/*
 * Converts Node.js trace settings to and from XML and provides the port and limit parsing shared
 * with the web page serializer. Reading tolerates a missing trace child or missing attributes by
 * falling back to defaults. Writing replaces any earlier trace child, so settings round-trip
 * through one element.
 */
package com.intellij.javascript.trace.execution;

import org.jdom.Element;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores Node.js trace settings as a "trace" child of the configuration's element, with an "env" child per
 * environment variable.
 */
final class TraceNodeSettingsSerializationUtil {
  private TraceNodeSettingsSerializationUtil() {
  }

  static TraceNodeRunConfigurationSettings readFromXml(Element element) {
    Element trace = element.getChild("trace");
    if (trace == null) {
      // A missing trace child is read as an empty one. That gives the default port, empty strings,
      // no limits, an empty environment and a passed parent environment.
      trace = new Element("trace");
    }
    // A LinkedHashMap keeps the environment variables in document order, and writeToXml writes
    // them back in that order.
    Map<String, String> env = new LinkedHashMap<>();
    for (Object child : trace.getChildren("env")) {
      env.put(((Element)child).getAttributeValue("name"), ((Element)child).getAttributeValue("value", ""));
    }
    return new TraceNodeRunConfigurationSettings(intAttribute(trace, "port", TraceNodeConfiguration.DEFAULT_TRACE_SERVER_PORT),
                                                 trace.getAttributeValue("config", ""), readLimits(trace),
                                                 trace.getAttributeValue("node", ""), trace.getAttributeValue("node-params", ""),
                                                 trace.getAttributeValue("working-dir", ""), trace.getAttributeValue("app", ""),
                                                 trace.getAttributeValue("app-params", ""), env,
                                                 !"false".equals(trace.getAttributeValue("pass-parent-env")));
  }

  static void writeToXml(Element element, TraceNodeRunConfigurationSettings settings) {
    Element trace = new Element("trace");
    trace.setAttribute("port", String.valueOf(settings.getProxyPort()));
    trace.setAttribute("config", settings.getConfigPath());
    trace.setAttribute("node", settings.getNodePath());
    trace.setAttribute("node-params", settings.getNodeParams());
    trace.setAttribute("working-dir", settings.getWorkingDir());
    trace.setAttribute("app", settings.getAppPath());
    trace.setAttribute("app-params", settings.getAppParams());
    trace.setAttribute("pass-parent-env", String.valueOf(settings.isPassParentEnv()));
    writeLimits(trace, settings.getTraceLimits());
    // Environment children are added after the limit attributes are set, one env element per
    // entry.
    for (Map.Entry<String, String> entry : settings.getEnv().entrySet()) {
      trace.addContent(new Element("env").setAttribute("name", entry.getKey()).setAttribute("value", entry.getValue()));
    }
    // The old trace child is removed just before the new one is added, which leaves exactly one.
    element.removeChildren("trace");
    element.addContent(trace);
  }

  static int intAttribute(Element element, String name, int defaultValue) {
    String value = element.getAttributeValue(name);
    try {
      // Missing or unparsable text gives the default. For example, "8080" gives 8080, while "abc"
      // or " 8080", which Integer.parseInt does not trim, gives the default.
      return value == null ? defaultValue : Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  static TraceLimits readLimits(Element trace) {
    // Only the presence of event-limit decides whether limits exist. A missing call-limit then
    // reads as 0.
    return trace.getAttribute("event-limit") == null ? null
                                                     : new TraceLimits(intAttribute(trace, "event-limit", 0), intAttribute(trace, "call-limit", 0));
  }

  static void writeLimits(Element trace, TraceLimits limits) {
    // Null limits write no attributes, so readLimits returns null again. Limits of 0 are written
    // and read back as TraceLimits(0, 0), not null.
    if (limits != null) {
      trace.setAttribute("event-limit", String.valueOf(limits.getEventLimit()));
      trace.setAttribute("call-limit", String.valueOf(limits.getCallLimit()));
    }
  }
}
