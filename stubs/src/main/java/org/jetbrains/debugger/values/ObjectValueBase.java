// Stand-in for the debugger library's ObjectValueBase: loads the properties once per cache stamp.
package org.jetbrains.debugger.values;

import com.intellij.openapi.util.AsyncResult;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Variable;

import java.util.List;

public abstract class ObjectValueBase<VM extends ValueManager> implements ObjectValue {
  private final ValueType type;
  protected final VM valueManager;
  private volatile int cacheStamp = -1;
  private AsyncResult<List<Variable>> properties;

  protected ObjectValueBase(ValueType type, VM valueManager) {
    this.type = type;
    this.valueManager = valueManager;
  }

  @Override
  public ValueType getType() {
    return type;
  }

  protected abstract void loadProperties(AsyncResult<List<Variable>> result);

  public void updateCacheStamp() {
    cacheStamp = valueManager.getCacheStamp();
  }

  @Override
  public Promise<List<Variable>> getProperties() {
    AsyncResult<List<Variable>> result;
    boolean load = false;
    synchronized (this) {
      result = properties;
      if (result == null || result.isRejected() || (result.isDone() && cacheStamp != valueManager.getCacheStamp())) {
        result = properties = new AsyncResult<>();
        load = true;
      }
    }
    if (load) {
      loadProperties(result);
    }
    AsyncPromise<List<Variable>> promise = new AsyncPromise<>();
    AsyncResult<List<Variable>> loaded = result;
    loaded.doWhenDone(() -> promise.setResult(loaded.getResult()));
    loaded.doWhenRejected(() -> promise.setError(new IllegalStateException(loaded.getError())));
    return promise;
  }
}
