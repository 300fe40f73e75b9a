// Stand-in for the IDE platform's ExceptionHandlerImpl: logs what it catches.
package org.jetbrains.io.webSocket;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.io.NettyUtil;

public class ExceptionHandlerImpl implements ExceptionHandler {
  @Override
  public void exceptionCaught(Throwable e) {
    NettyUtil.log(e, Logger.getInstance(ExceptionHandlerImpl.class));
  }
}
