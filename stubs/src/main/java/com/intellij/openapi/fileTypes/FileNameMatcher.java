// Stand-in for the IDE platform's FileNameMatcher.
package com.intellij.openapi.fileTypes;

public interface FileNameMatcher {
  boolean acceptsCharSequence(CharSequence fileName);
}
