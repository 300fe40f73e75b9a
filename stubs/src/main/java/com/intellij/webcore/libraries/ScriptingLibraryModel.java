// Stand-in for the IDE's web-core ScriptingLibraryModel: a named JavaScript library.
package com.intellij.webcore.libraries;

public interface ScriptingLibraryModel {
  String getName();
}
