// Stand-in for the IDE platform's EditorMouseMotionAdapter.
package com.intellij.openapi.editor.event;

public abstract class EditorMouseMotionAdapter implements EditorMouseMotionListener {
}
