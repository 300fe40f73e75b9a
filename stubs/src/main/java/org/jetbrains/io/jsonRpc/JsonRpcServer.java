// Stand-in for the IDE platform's JsonRpcServer: JSON-RPC 2.0 over a web socket. A client's request
// {"id":1,"method":"Domain.command","params":[...]} calls the domain object's method of that name (the static
// method when the domain is a class) and is answered with its "result" or an "error"; calls to a client get
// their answer by id.
package org.jetbrains.io.jsonRpc;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.util.AsyncResult;
import org.jetbrains.io.webSocket.Client;
import org.jetbrains.io.webSocket.ExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class JsonRpcServer {
  private final Gson gson = new Gson();
  private final ExceptionHandler exceptionHandler;
  private final Map<String, Object> domains = new ConcurrentHashMap<>();
  private final Set<String> overridableDomains = ConcurrentHashMap.newKeySet();
  private final Map<Integer, AsyncResult<Object>> calls = new ConcurrentHashMap<>();
  private final AtomicInteger lastId = new AtomicInteger();

  public JsonRpcServer(ExceptionHandler exceptionHandler) {
    this.exceptionHandler = exceptionHandler;
  }

  /** An overridable domain may be replaced by a later registration under its name; another may not. */
  public void registerDomain(String name, Object domain, boolean overridable) {
    if (domains.containsKey(name) && !overridableDomains.contains(name)) {
      throw new IllegalArgumentException("Domain " + name + " is already registered");
    }
    domains.put(name, domain);
    if (overridable) {
      overridableDomains.add(name);
    }
    else {
      overridableDomains.remove(name);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> AsyncResult<T> call(Client client, String domain, String command, Object... params) {
    int id = lastId.incrementAndGet();
    AsyncResult<Object> result = new AsyncResult<>();
    calls.put(id, result);
    result.doWhenRejected(() -> calls.remove(id));
    client.send(message(id, domain, command, params).toString());
    return (AsyncResult<T>)result;
  }

  public void send(Client client, String domain, String command, Object... params) {
    client.send(message(-1, domain, command, params).toString());
  }

  private JsonObject message(int id, String domain, String command, Object[] params) {
    JsonObject message = new JsonObject();
    message.addProperty("jsonrpc", "2.0");
    if (id != -1) {
      message.addProperty("id", id);
    }
    message.addProperty("method", domain + "." + command);
    JsonArray array = new JsonArray();
    for (Object param : params) {
      array.add(gson.toJsonTree(param instanceof CharSequence ? param.toString() : param));
    }
    message.add("params", array);
    return message;
  }

  /** A request or notification from the client, or the answer to a call. */
  public void messageReceived(Client client, String text) {
    // This stub reads JSON-RPC 2.0 objects, unlike the platform's server, which reads each message
    // as a JSON array: the id, then the domain and the command, where a one-letter domain marks
    // the answer to a call.
    JsonObject message = JsonParser.parseString(text).getAsJsonObject();
    JsonElement id = message.get("id");
    if (!message.has("method")) {
      AsyncResult<Object> result = id == null ? null : calls.remove(id.getAsInt());
      if (result != null && message.has("error")) {
        result.reject(message.get("error").toString());
      }
      else if (result != null) {
        result.setDone(gson.fromJson(message.get("result"), Object.class));
      }
      return;
    }
    execute(() -> {
      JsonObject response = new JsonObject();
      response.addProperty("jsonrpc", "2.0");
      response.add("id", id);
      try {
        response.add("result", invoke(message.get("method").getAsString(), message.getAsJsonArray("params")));
      }
      catch (IllegalArgumentException e) {
        response.add("error", error(-32601, e.getMessage()));
      }
      catch (Throwable e) {
        exceptionHandler.exceptionCaught(e);
        response.add("error", error(-32603, String.valueOf(e)));
      }
      if (id != null) {
        client.send(response.toString());
      }
    });
  }

  /** Runs a request's call; here at once, on the connection's thread. */
  protected void execute(Runnable call) {
    call.run();
  }

  private JsonElement invoke(String method, JsonArray params) throws Throwable {
    int dot = method.lastIndexOf('.');
    Object domain = dot < 0 ? null : domains.get(method.substring(0, dot));
    if (domain == null) {
      throw new IllegalArgumentException("No domain for " + method);
    }
    String name = method.substring(dot + 1);
    int count = params == null ? 0 : params.size();
    Class<?> type = domain instanceof Class<?> c ? c : domain.getClass();
    for (Method candidate : type.getDeclaredMethods()) {
      if (candidate.getName().equals(name) && candidate.getParameterCount() == count && Modifier.isPublic(candidate.getModifiers()) &&
          (domain instanceof Class<?>) == Modifier.isStatic(candidate.getModifiers())) {
        Object[] args = new Object[count];
        for (int i = 0; i < count; i++) {
          args[i] = gson.fromJson(params.get(i), candidate.getGenericParameterTypes()[i]);
        }
        candidate.setAccessible(true);
        try {
          Object value = candidate.invoke(domain instanceof Class<?> ? null : domain, args);
          return value == null ? JsonNull.INSTANCE : gson.toJsonTree(value);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
    }
    throw new IllegalArgumentException("No method " + method + " with " + count + " parameters");
  }

  private static JsonObject error(int code, String text) {
    JsonObject error = new JsonObject();
    error.addProperty("code", code);
    error.addProperty("message", text);
    return error;
  }
}
