// Stand-in for the IDE platform's DataContext.
package com.intellij.openapi.actionSystem;

import java.util.Map;

public interface DataContext {
  DataContext EMPTY_CONTEXT = dataId -> null;

  Object getData(String dataId);

  default <T> T getData(DataKey<T> key) {
    return key.getData(this);
  }

  /** A context answering from a map of data ids. */
  static DataContext of(Map<String, ?> data) {
    return data::get;
  }
}
