package com.intellij.javascript.trace.execution.systemProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Points the HTTP proxy at the trace server while a browser trace runs, and puts back what was there before.
 * The proxy set is this process's (the http.proxyHost/http.proxyPort properties that its HTTP clients and the
 * browsers it starts read); requests for the same port are counted, so the last stop restores.
 */
public class ProxyConfigurator {
  private static final ProxyConfigurator INSTANCE = new ProxyConfigurator();
  private static final String[] KEYS = {"http.proxyHost", "http.proxyPort"};

  private final Map<Integer, Integer> myRequests = new HashMap<>();
  private Map<String, String> mySaved;

  public static ProxyConfigurator getInstance() {
    return INSTANCE;
  }

  public synchronized void requestStart(int port) {
    if (mySaved == null) {
      mySaved = new HashMap<>();
      for (String key : KEYS) {
        mySaved.put(key, System.getProperty(key));
      }
    }
    myRequests.merge(port, 1, Integer::sum);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
  }

  public synchronized void requestStop(int port) {
    Integer count = myRequests.get(port);
    if (count == null) {
      return;
    }
    if (count > 1) {
      myRequests.put(port, count - 1);
      return;
    }
    myRequests.remove(port);
    if (myRequests.isEmpty() && mySaved != null) {
      for (Map.Entry<String, String> entry : mySaved.entrySet()) {
        if (entry.getValue() == null) System.clearProperty(entry.getKey());
        else System.setProperty(entry.getKey(), entry.getValue());
      }
      mySaved = null;
    }
    else if (!myRequests.isEmpty()) {
      System.setProperty("http.proxyPort", String.valueOf(myRequests.keySet().iterator().next()));
    }
  }
}
