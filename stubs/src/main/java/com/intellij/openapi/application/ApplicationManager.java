// Stand-in for the IDE platform's ApplicationManager.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;

public final class ApplicationManager {
  private static volatile Application application;

  private ApplicationManager() {
  }

  /**
   * Never null here, unlike the platform's before startup.
   */
  public static Application getApplication() {
    if (application == null) {
      synchronized (ApplicationManager.class) {
        if (application == null) {
          application = new ApplicationImpl();
        }
      }
    }
    return application;
  }
}
