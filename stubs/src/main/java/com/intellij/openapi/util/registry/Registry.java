// Stand-in for the IDE platform's Registry: keys read from system properties, else the given or built-in default.
package com.intellij.openapi.util.registry;

import java.util.Map;

public final class Registry {
  private static final Map<String, String> DEFAULTS = Map.of(
    "js.debugger.webconsole.maxRenderedCount", "1000",
    "js.debugger.name.mappings.by.source.code", "false",
    "js.debugger.break.on.first.statement", "false");

  private final String key;

  private Registry(String key) {
    this.key = key;
  }

  public static Registry get(String key) {
    return new Registry(key);
  }

  public static boolean is(String key) {
    return Boolean.parseBoolean(get(key).asString());
  }

  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public String asString() {
    String value = System.getProperty(key);
    // An unknown key reads as "false" here; the platform's Registry throws for a key it does not
    // define.
    return value != null ? value : DEFAULTS.getOrDefault(key, "false");
  }

  public int asInteger() {
    return Integer.parseInt(asString());
  }

  public boolean asBoolean() {
    return Boolean.parseBoolean(asString());
  }
}
