// Stand-in for the IDE platform's AsyncValueLoaderManager: one loaded value per host object, loaded again when
// rejected or no longer up to date.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class AsyncValueLoaderManager<HOST, VALUE> {
  private final Map<HOST, AsyncResult<VALUE>> results = new WeakHashMap<>();

  protected AsyncValueLoaderManager(Class<HOST> hostClass) {
  }

  public boolean isUpToDate(HOST host, VALUE value) {
    return true;
  }

  public abstract void load(HOST host, AsyncResult<VALUE> result);

  public AsyncResult<VALUE> get(HOST host) {
    AsyncResult<VALUE> result;
    synchronized (results) {
      result = results.get(host);
      if (result != null && !result.isRejected() && (!result.isDone() || isUpToDate(host, result.getResult()))) {
        return result;
      }
      result = new AsyncResult<>();
      results.put(host, result);
    }
    load(host, result);
    return result;
  }
}
