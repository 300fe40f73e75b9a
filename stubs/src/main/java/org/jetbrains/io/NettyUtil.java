// Stand-in for the IDE platform's NettyUtil.
package org.jetbrains.io;

import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;

public final class NettyUtil {
  private NettyUtil() {
  }

  /** Connection failures are only logged as warnings; anything else is an error. */
  public static void log(Throwable throwable, Logger log) {
    if (throwable instanceof IOException) {
      log.warn(throwable.toString());
    }
    else {
      log.error(throwable);
    }
  }
}
