// Stand-in for the IDE platform's web socket Client: one connection; text messages are sent as frames.
package org.jetbrains.io.webSocket;

import com.intellij.openapi.util.UserDataHolderBase;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

public class Client extends UserDataHolderBase {
  private final Channel channel;

  Client(Channel channel) {
    this.channel = channel;
  }

  public void send(CharSequence message) {
    channel.writeAndFlush(new TextWebSocketFrame(message.toString()));
  }

  public void close() {
    channel.close();
  }

  @Override
  public String toString() {
    return "Client " + channel.remoteAddress();
  }
}
