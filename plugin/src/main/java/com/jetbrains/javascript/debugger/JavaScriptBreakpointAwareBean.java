/*
 * Bean for a plugin.xml extension whose fileType attribute names a file type that takes JavaScript
 * breakpoints; isBreakpointAware scans every registered bean for that name.
 */
package com.jetbrains.javascript.debugger;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.util.xmlb.annotations.Attribute;

/**
 * Plugins can register their filetypes which are aware of JavaScript debugging
 */
public class JavaScriptBreakpointAwareBean extends AbstractExtensionPointBean {
  private static final ExtensionPointName<JavaScriptBreakpointAwareBean> EP_NAME =
    ExtensionPointName.create("com.jetbrains.javaScriptBreakpointAwareFileType");
  /**
   * File type which is debug aware
   */
  @Attribute("fileType")
  public String fileType;

  public static boolean isBreakpointAware(FileType fileType) {
    for (JavaScriptBreakpointAwareBean bean : EP_NAME.getExtensions()) {
      // Exact, case-sensitive match against the type's getName, so fileType "JSCAddition" matches
      // only that name.
      if (bean.fileType.equals(fileType.getName())) {
        return true;
      }
    }
    return false;
  }
}
