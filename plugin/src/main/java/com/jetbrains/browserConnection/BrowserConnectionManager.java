/*
 * Application service tracking browsers that connect to the built-in server over WebSocket. The
 * server and rpcServer fields stay null until BrowserConnectionRequestHandler processes its first
 * WebSocket request and builds them; until then lookups return null and hasConnections is false. A
 * caller asking for a browser that is not connected gets a pending AsyncResult kept per browser in
 * pendingActions. The connected listener tags each new client with its WebBrowser and completes
 * every result pending for that browser. attachInspector and openUrl need rpcServer to be set
 * already.
 */
package com.jetbrains.browserConnection;

import com.intellij.execution.ExecutionException;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.ide.browsers.impl.DefaultUrlOpener;
import com.intellij.javascript.debugger.engine.JSDebugEngine;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Alarm;
import com.intellij.util.containers.ConcurrentMultiMap;
import com.intellij.util.messages.MessageBus;

import gnu.trove.TObjectProcedure;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.ide.BuiltInServerManager;
import org.jetbrains.ide.HttpRequestHandler;
import org.jetbrains.io.NettyUtil;
import org.jetbrains.io.jsonRpc.IdeaAwareJsonRpcServer;
import org.jetbrains.io.jsonRpc.JsonRpcServer;
import org.jetbrains.io.webSocket.Client;
import org.jetbrains.io.webSocket.ExceptionHandlerImpl;
import org.jetbrains.io.webSocket.WebSocketHandler;
import org.jetbrains.io.webSocket.WebSocketServer;
import org.jetbrains.io.webSocket.WebSocketServerListener;

public class BrowserConnectionManager {
  private static final Logger LOG = Logger.getInstance(BrowserConnectionManager.class);
  /**
   * User-data key on each Client recording which WebBrowser it is; set in the connected listener.
   */
  private static final Key<WebBrowser> BROWSER_KEY = Key.create("browser");

  public static BrowserConnectionManager getInstance() {
    return ServiceManager.getService(BrowserConnectionManager.class);
  }

  @Nullable
  private WebSocketServer server;

  @Nullable
  private JsonRpcServer rpcServer;

  /**
   * Runs on pooled threads, with the application as its parent disposable; handed out through
   * getAlarm.
   */
  private final Alarm alarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, ApplicationManager.getApplication());

  /**
   * Results waiting for a browser to connect: filled by getConnectedBrowser, emptied when that
   * browser connects or a result is rejected.
   */
  private final ConcurrentMultiMap<WebBrowser, AsyncResult<Client>> pendingActions = new ConcurrentMultiMap<WebBrowser, AsyncResult<Client>>();

  /**
   * First value of a query parameter, or null when it is missing or has no values; for example
   * {"v": ["1.2"]} gives "1.2" for "v".
   */
  @Nullable
  private static String safeGet(String name, Map<String, List<String>> parameters) {
    List<String> value = parameters.get(name);
    return value == null || value.isEmpty() ? null : value.get(0);
  }

  public Alarm getAlarm() {
    return alarm;
  }

  public boolean hasConnections() {
    return server != null && server.hasClients();
  }

  @Nullable
  public JsonRpcServer getRpcServer() {
    return rpcServer;
  }

  /**
   * Returns an already-done result when the browser is connected; otherwise parks a result until
   * it connects. Rejection removes the result from the map so it is never completed later, and
   * disposing parentDisposable rejects it. With no parent, it waits until that browser connects.
   */
  public AsyncResult<Client> getConnectedBrowser(final WebBrowser browser, @Nullable Disposable parentDisposable) {
    Client connectedBrowser = findConnectedBrowser(browser);
    if (connectedBrowser != null) {
      return new AsyncResult.Done<Client>(connectedBrowser);
    }

    final AsyncResult<Client> result = new AsyncResult<Client>();
    pendingActions.putValue(browser, result);
    result.doWhenRejected(new Runnable() {
      @Override
      public void run() {
        pendingActions.remove(browser, result);
      }
    });

    if (parentDisposable != null) {
      Disposer.register(parentDisposable, new Disposable() {
        @Override
        public void dispose() {
          result.setRejected();
        }
      });
    }
    return result;
  }

  @Nullable
  public Client findConnectedBrowser(final WebBrowser browser) {
    if (server == null) {
      return null;
    }

    return findClient(new Condition<Client>() {
      @Override
      public boolean value(Client client) {
        return browser.equals(getBrowser(client));
      }
    });
  }

  @NotNull
  public WebBrowser getBrowser(@NotNull Client client) {
    //noinspection ConstantConditions
    return BROWSER_KEY.get(client);
  }

  @Nullable
  public Client findClient(final Condition<Client> condition) {
    if (server == null) {
      return null;
    }

    final Ref<Client> result = Ref.create();
    // Returning false from the procedure stops the iteration, so this stops at the first match and
    // findClient yields the first client satisfying the condition.
    server.forEachClient(new TObjectProcedure<Client>() {
      @Override
      public boolean execute(Client client) {
        if (condition.value(client)) {
          result.set(client);
        }
        return result.isNull();
      }
    });
    return result.get();
  }

  public boolean ensureExtensionsInstalled(@NotNull WebBrowser browser) {
    // A browser that is already connected needs no extension check; a family with no connector
    // gives false.
    if (findConnectedBrowser(browser) != null) {
      return true;
    }

    BrowserConnector connector = BrowserConnector.get(browser);
    return connector != null && connector.ensureExtensionInstalled(browser);
  }

  public void launchBrowser(@NotNull WebBrowser browser) throws ExecutionException {
    BrowserConnector connector = BrowserConnector.get(browser);
    // assertTrue logs an error and returns false when the condition fails, so a missing connector
    // ends the launch quietly.
    if (!LOG.assertTrue(connector != null)) {
      return;
    }

    // Opens the browser with no URL, only the connector's launch parameters.
    DefaultUrlOpener.launchBrowser(browser, null, false, connector.getLaunchParameters());
  }

  /**
   * Sends WebSocket exceptions to NettyUtil's logging with this class's logger.
   */
  private static class MyExceptionHandler extends ExceptionHandlerImpl {
    @Override
    public void exceptionCaught(Throwable e) {
      NettyUtil.log(e, LOG);
    }
  }

  /**
   * Serves HTTP requests that WebSocketHandler accepts; the WebSocket server, RPC server and
   * listener are built once, on the first request processed.
   */
  static final class BrowserConnectionRequestHandler extends HttpRequestHandler {
    private final AtomicNotNullLazyValue<WebSocketHandler> webSocketHandler = new AtomicNotNullLazyValue<WebSocketHandler>() {
      @NotNull
      @Override
      protected WebSocketHandler compute() {
        // One exception handler is shared by the WebSocket server and the JSON-RPC server.
        MyExceptionHandler exceptionHandler = new MyExceptionHandler();
        MessageBus messageBus = ApplicationManager.getApplication().getMessageBus();
        messageBus.connect().subscribe(WebSocketServerListener.TOPIC, new WebSocketServerListener() {
          @Override
          public void connected(Client client, Map<String, List<String>> parameters) {
            // The query parameter "v" carries the extension version and "f" the browser name.
            String version = safeGet("v", parameters);
            String browserName = safeGet("f", parameters);
            LOG.info("Browser connected: version " + version + ", " + browserName);

            WebBrowser browser = null;
            if (browserName != null) {
              browser = JSDebugEngine.findBrowserByName(browserName);
            }

            if (browser == null) {
              // Fallback when the name is absent or unknown: an empty or missing version means
              // FIREFOX, any other means CHROME; for example v="1.0" with no f gives CHROME.
              browser = StringUtil.isEmpty(version) ? WebBrowser.FIREFOX : WebBrowser.CHROME;
            }

            // Tagged before any pending result is completed, so callbacks can already look the
            // client up by browser.
            client.putUserData(BROWSER_KEY, browser);
            BrowserConnector connector = BrowserConnector.get(browser);
            if (connector == null) {
              LOG.warn("There is no connector for " + browser);
            }
            else {
              connector.checkVersion(browser, version);
              // Removing the whole list at once completes each waiting result only once; later
              // callers find the client through findConnectedBrowser instead. With no connector,
              // pending results stay waiting.
              Collection<AsyncResult<Client>> asyncResults = getInstance().pendingActions.remove(browser);
              if (asyncResults != null) {
                for (AsyncResult<Client> asyncResult : asyncResults) {
                  // Each result is completed in its own try, so one failing callback does not stop
                  // the rest.
                  try {
                    asyncResult.setDone(client);
                  }
                  catch (Throwable e) {
                    LOG.error(e);
                  }
                }
              }
            }
          }

          @Override
          public void disconnected(Client client) {
            // Only logs; pending results and the server fields are left as they are.
            LOG.info("Browser disconnected: " + client.getUserData(BROWSER_KEY));
          }
        });

        WebSocketServer server = new WebSocketServer(messageBus, exceptionHandler);
        Disposable serverDisposable = BuiltInServerManager.getInstance().getServerDisposable();
        assert serverDisposable != null;
        // The WebSocket server is disposed together with the built-in server.
        Disposer.register(serverDisposable, server);

        //noinspection ConstantConditions
        BrowserConnectionManager browserConnectionManager = BrowserConnectionManager.getInstance();
        // Publishes the new servers into the singleton; before this point its lookups see null.
        browserConnectionManager.server = server;
        browserConnectionManager.rpcServer = new IdeaAwareJsonRpcServer(server, exceptionHandler);
        server.registerService("jsonRpc", browserConnectionManager.rpcServer);

        // Each JSON-RPC domain from the extension point is registered under its name, with its
        // overridable flag.
        for (JsonRpcDomainBean domainBean :JsonRpcDomainBean.EP_NAME.getExtensions()) {
          //noinspection ConstantConditions
          browserConnectionManager.rpcServer.registerDomain(domainBean.name, domainBean.getValue(), domainBean.overridable);
        }

        return new WebSocketHandler(server);
      }
    };

    @Override
    public boolean isSupported(FullHttpRequest request) {
      return WebSocketHandler.accept(request);
    }

    public boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) {
      // The first call runs compute, which sets up the server; AtomicNotNullLazyValue computes it
      // once.
      return webSocketHandler.getValue().process(urlDecoder, request, context);
    }
  }

  /**
   * Calls Debugger.attach on the client over JSON-RPC and returns the asynchronous reply; needs
   * rpcServer, so the request handler must have run.
   */
  public AsyncResult<Double> attachInspector(Client client, CharSequence url, boolean usePreliminaryPage) {
    assert rpcServer != null;
    return rpcServer.call(client, "Debugger", "attach", url, usePreliminaryPage);
  }

  public void openUrl(Client client, CharSequence url) {
    assert rpcServer != null;
    // One-way Dom.openUrl message; unlike attachInspector, no reply is returned to wait on.
    rpcServer.send(client, "Dom", "openUrl", url);
  }
}
