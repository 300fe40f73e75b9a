// Stand-in for the IDE platform's console Filter (finds links in printed lines).
package com.intellij.execution.filters;

public interface Filter {
}
