// Stand-in for the IDE platform's Logger: writes warnings and errors to standard error.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String category;

  protected Logger(String category) {
    this.category = category;
  }

  public static Logger getInstance(Class<?> aClass) {
    return new Logger(aClass.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  /**
   * Switched only by the idea.debug.log system property, not by the platform's log settings.
   */
  public boolean isDebugEnabled() {
    return Boolean.getBoolean("idea.debug.log");
  }

  /**
   * Trace is always off, and trace() prints nothing.
   */
  public boolean isTraceEnabled() {
    return false;
  }

  public void debug(String message) {
    if (isDebugEnabled()) {
      log("DEBUG", message, null);
    }
  }

  public void debug(String message, Throwable t) {
    if (isDebugEnabled()) {
      log("DEBUG", message, t);
    }
  }

  public void debug(Throwable t) {
    debug(String.valueOf(t), t);
  }

  public void trace(String message) {
  }

  public void info(String message) {
    log("INFO", message, null);
  }

  public void info(String message, Throwable t) {
    log("INFO", message, t);
  }

  public void info(Throwable t) {
    log("INFO", String.valueOf(t), t);
  }

  public void warn(String message) {
    log("WARN", message, null);
  }

  public void warn(String message, Throwable t) {
    log("WARN", message, t);
  }

  public void warn(Throwable t) {
    log("WARN", String.valueOf(t), t);
  }

  public void error(String message) {
    log("ERROR", message, null);
  }

  public void error(String message, Throwable t) {
    log("ERROR", message, t);
  }

  public void error(Throwable t) {
    log("ERROR", String.valueOf(t), t);
  }

  public void error(String message, String... details) {
    log("ERROR", message + " " + String.join(" ", details), null);
  }

  public void error(String message, Throwable t, String... details) {
    log("ERROR", message + " " + String.join(" ", details), t);
  }

  public boolean assertTrue(boolean value, Object message) {
    if (!value) {
      error("Assertion failed: " + message);
    }
    return value;
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, "");
  }

  /**
   * Every level goes to standard error instead of the platform's log file.
   */
  private void log(String level, String message, Throwable t) {
    System.err.println(level + " [" + category + "] " + message);
    if (t != null) {
      t.printStackTrace();
    }
  }
}
