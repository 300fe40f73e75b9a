// Stand-in for the IDE platform's ReadAction: a token held while reading (the stand-in always allows reads).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class ReadAction {
  private ReadAction() {
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return ApplicationManager.getApplication().runReadAction(action);
  }

  public static AccessToken start() {
    return new AccessToken() {
      @Override
      public void finish() {
      }
    };
  }
}
