// Stand-in for the IDE platform's DataProvider: answers data requests by id.
package com.intellij.openapi.actionSystem;

@FunctionalInterface
public interface DataProvider {
  Object getData(String dataId);
}
