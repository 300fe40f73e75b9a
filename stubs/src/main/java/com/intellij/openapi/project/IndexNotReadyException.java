// Stand-in for the IDE platform's IndexNotReadyException.
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException {
}
