// Stand-in for the IDE platform's built-in server: a netty HTTP server on 127.0.0.1 at port 63342 (or the next
// free one), started on first request, that hands each request to the first com.intellij.httpRequestHandler
// extension that supports and answers it (else 404); it stops when the application is disposed.
package org.jetbrains.ide;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class BuiltInServerManager {
  private static final Logger LOG = Logger.getInstance(BuiltInServerManager.class);
  private static BuiltInServerManager instance;
  private final Disposable serverDisposable = Disposer.newDisposable("built-in server");
  private final NioEventLoopGroup group = new NioEventLoopGroup(2);
  private final Channel channel;

  private BuiltInServerManager() throws InterruptedException {
    ServerBootstrap bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
      @Override
      protected void initChannel(SocketChannel ch) {
        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20), new Dispatcher());
      }
    });
    // The default port (or the next free one of the following 19), else any free port.
    int defaultPort = Integer.getInteger("idea.builtInServer.port", 63342);
    Channel bound = null;
    for (int i = 0; i < 20 && bound == null; i++) {
      ChannelFuture future = bootstrap.bind(InetAddress.getLoopbackAddress(), defaultPort + i).await();
      bound = future.isSuccess() ? future.channel() : null;
    }
    channel = bound != null ? bound : bootstrap.bind(InetAddress.getLoopbackAddress(), 0).sync().channel();
    Disposer.register(ApplicationManager.getApplication(), serverDisposable);
    Disposer.register(serverDisposable, () -> {
      channel.close();
      group.shutdownGracefully();
    });
  }

  public static synchronized BuiltInServerManager getInstance() {
    if (instance == null) {
      try {
        instance = new BuiltInServerManager();
      }
      catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    return instance;
  }

  public int getPort() {
    return ((InetSocketAddress)channel.localAddress()).getPort();
  }

  public Disposable getServerDisposable() {
    return serverDisposable;
  }

  private static final class Dispatcher extends SimpleChannelInboundHandler<FullHttpRequest> {
    @Override
    protected void channelRead0(ChannelHandlerContext context, FullHttpRequest request) throws Exception {
      QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
      // Here a handler only needs isSupported and then process to succeed, while the platform's
      // dispatcher also requires the handler's isAccessible check to pass before it calls process.
      for (HttpRequestHandler handler : HttpRequestHandler.EP_NAME.getExtensionList()) {
        if (handler.isSupported(request) && handler.process(decoder, request, context)) {
          return;
        }
      }
      FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND);
      response.headers().set(HttpHeaderNames.CONTENT_LENGTH, 0);
      context.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
      LOG.warn("Built-in server: " + cause);
      context.close();
    }
  }
}
