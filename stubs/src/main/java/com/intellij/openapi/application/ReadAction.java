// Stand-in for the IDE platform's ReadAction: a token held while reading (the stand-in always allows reads).
package com.intellij.openapi.application;

public final class ReadAction {
  private ReadAction() {
  }

  public static AccessToken start() {
    return new AccessToken() {
      @Override
      public void finish() {
      }
    };
  }
}
