// Stand-in for the IDE platform's AbstractExtensionPointBean: base of beans filled from descriptor tags.
package com.intellij.openapi.extensions;

public abstract class AbstractExtensionPointBean {
}
