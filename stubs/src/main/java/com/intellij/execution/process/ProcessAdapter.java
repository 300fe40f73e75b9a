// Stand-in for the IDE platform's ProcessAdapter.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
