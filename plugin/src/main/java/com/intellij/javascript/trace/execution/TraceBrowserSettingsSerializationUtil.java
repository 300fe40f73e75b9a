/*
 * Reads and writes web page trace settings. The Node.js helper's intAttribute, readLimits and
 * writeLimits are reused, so both kinds of trace parse ports and limits the same way.
 */
package com.intellij.javascript.trace.execution;

import org.jdom.Element;

/**
 * Stores web page trace settings as attributes of a "trace" child of the configuration's element.
 */
final class TraceBrowserSettingsSerializationUtil {
  private TraceBrowserSettingsSerializationUtil() {
  }

  static TraceBrowserRunConfigurationSettings readFromXml(Element element) {
    Element trace = element.getChild("trace");
    if (trace == null) {
      // With no trace child, the defaults are the default port, no config, the system proxy on,
      // empty path and node, no browser opening, and no browser or limits.
      return new TraceBrowserRunConfigurationSettings(TraceBrowserConfiguration.DEFAULT_TRACE_SERVER_PORT, false, true, "", "", false, null, null);
    }
    // When a trace child exists, any boolean attribute that is absent reads as false, including
    // system-proxy. A bad or missing port falls back to the default.
    return new TraceBrowserRunConfigurationSettings(
      TraceNodeSettingsSerializationUtil.intAttribute(trace, "port", TraceBrowserConfiguration.DEFAULT_TRACE_SERVER_PORT),
      Boolean.parseBoolean(trace.getAttributeValue("has-config")),
      Boolean.parseBoolean(trace.getAttributeValue("system-proxy")),
      trace.getAttributeValue("config-or-url", ""),
      trace.getAttributeValue("node", ""),
      Boolean.parseBoolean(trace.getAttributeValue("open-browser")),
      trace.getAttributeValue("browser"),
      TraceNodeSettingsSerializationUtil.readLimits(trace));
  }

  static void writeToXml(Element element, TraceBrowserRunConfigurationSettings settings) {
    Element trace = new Element("trace");
    trace.setAttribute("port", String.valueOf(settings.getProxyPort()));
    trace.setAttribute("has-config", String.valueOf(settings.hasConfig()));
    trace.setAttribute("system-proxy", String.valueOf(settings.isSystemProxyUsed()));
    // getUrl writes the shared slot, which also holds the config path when has-config is true.
    trace.setAttribute("config-or-url", settings.getUrl());
    trace.setAttribute("node", settings.getNodePath());
    trace.setAttribute("open-browser", String.valueOf(settings.needToOpenBrowser()));
    // The browser attribute is omitted for a null id, so reading it back gives null again.
    if (settings.getBrowserId() != null) {
      trace.setAttribute("browser", settings.getBrowserId());
    }
    TraceNodeSettingsSerializationUtil.writeLimits(trace, settings.getTraceLimits());
    // Old trace children are removed only after the new element is built and before it is added,
    // which leaves exactly one trace child.
    element.removeChildren("trace");
    element.addContent(trace);
  }
}
