// Stand-in for the IDE platform's FileEditorState.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
  default boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level) {
    return false;
  }
}
