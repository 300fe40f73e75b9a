// Stand-in for the debugger library's ValueModifier: what changes a variable's value (none here).
package org.jetbrains.debugger;

public interface ValueModifier {
}
