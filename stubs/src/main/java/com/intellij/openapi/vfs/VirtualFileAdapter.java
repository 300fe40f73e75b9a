// Stand-in for the IDE platform's VirtualFileAdapter.
package com.intellij.openapi.vfs;

public abstract class VirtualFileAdapter implements VirtualFileListener {
}
