// Stand-in for the IDE platform's WebSocketHandler: upgrades an HTTP request to a web socket (netty's
// handshaker) and passes the connection's text frames to its WebSocketServer.
package org.jetbrains.io.webSocket;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.*;

public class WebSocketHandler {
  private final WebSocketServer server;

  public WebSocketHandler(WebSocketServer server) {
    this.server = server;
  }

  public static boolean accept(FullHttpRequest request) {
    return "websocket".equalsIgnoreCase(request.headers().get(HttpHeaderNames.UPGRADE));
  }

  public boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) {
    String location = "ws://" + request.headers().get(HttpHeaderNames.HOST) + urlDecoder.path();
    WebSocketServerHandshaker handshaker = new WebSocketServerHandshakerFactory(location, null, false, 1 << 20).newHandshaker(request);
    if (handshaker == null) {
      WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(context.channel());
      return true;
    }
    FrameHandler frameHandler = new FrameHandler(handshaker);
    context.pipeline().addLast(frameHandler);
    handshaker.handshake(context.channel(), request).addListener(future -> {
      if (future.isSuccess()) {
        frameHandler.client = server.connected(context.channel(), urlDecoder.parameters());
      }
      else {
        server.exceptionCaught(future.cause());
      }
    });
    return true;
  }

  private final class FrameHandler extends SimpleChannelInboundHandler<WebSocketFrame> {
    private final WebSocketServerHandshaker handshaker;
    private volatile Client client;

    FrameHandler(WebSocketServerHandshaker handshaker) {
      this.handshaker = handshaker;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, WebSocketFrame frame) {
      if (frame instanceof TextWebSocketFrame text) {
        server.messageReceived(client, text.text());
      }
      else if (frame instanceof PingWebSocketFrame) {
        context.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
      }
      else if (frame instanceof CloseWebSocketFrame) {
        handshaker.close(context.channel(), (CloseWebSocketFrame)frame.retain());
      }
    }

    @Override
    public void channelInactive(ChannelHandlerContext context) {
      if (client != null) {
        server.disconnected(client);
      }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
      server.exceptionCaught(cause);
      context.close();
    }
  }
}
