// Stand-in for the IDE platform's IdeaAwareJsonRpcServer: a JsonRpcServer of a WebSocketServer whose requests
// run on the application's pooled threads, not on the connection's thread.
package org.jetbrains.io.jsonRpc;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.io.webSocket.ExceptionHandler;
import org.jetbrains.io.webSocket.WebSocketServer;

public class IdeaAwareJsonRpcServer extends JsonRpcServer {
  public IdeaAwareJsonRpcServer(WebSocketServer server, ExceptionHandler exceptionHandler) {
    super(exceptionHandler);
  }

  @Override
  protected void execute(Runnable call) {
    ApplicationManager.getApplication().executeOnPooledThread(call);
  }
}
