// Stand-in for the IDE platform's FileEditorStateLevel.
package com.intellij.openapi.fileEditor;

public enum FileEditorStateLevel {
  FULL, UNDO, NAVIGATION
}
