// Stand-in for the IDE platform's WriteAction: start() holds the stand-in application's write lock until
// the token is finished.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;

public final class WriteAction {
  private WriteAction() {
  }

  public static AccessToken start() {
    return ((ApplicationImpl)ApplicationManager.getApplication()).startWrite();
  }
}
