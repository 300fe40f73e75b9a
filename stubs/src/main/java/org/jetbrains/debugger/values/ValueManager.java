// Stand-in for the debugger library's ValueManager: values loaded under an older cache stamp are out of date.
package org.jetbrains.debugger.values;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ValueManager {
  private final AtomicInteger cacheStamp = new AtomicInteger();

  public int getCacheStamp() {
    return cacheStamp.get();
  }

  public void clearCaches() {
    cacheStamp.incrementAndGet();
  }
}
