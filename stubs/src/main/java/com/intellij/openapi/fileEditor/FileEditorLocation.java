// Stand-in for the IDE platform's FileEditorLocation.
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation {
  FileEditor getEditor();
}
