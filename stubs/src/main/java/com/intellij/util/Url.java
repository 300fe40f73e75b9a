// Stand-in for the IDE platform's Url.
package com.intellij.util;

public interface Url {
  String getPath();

  boolean isInLocalFileSystem();

  String toDecodedForm();

  String toExternalForm();

  String getScheme();

  String getAuthority();

  String getParameters();

  Url trimParameters();

  Url resolve(String subPath);

  /**
   * The parameters are ignored and the same URL comes back, while the platform's URLs add the
   * parameters to the result.
   */
  default Url addParameters(java.util.Map<String, String> parameters) {
    return this;
  }

  default boolean equalsIgnoreParameters(Url url) {
    return url != null && trimParameters().equals(url.trimParameters());
  }

  default boolean equalsIgnoreCase(Url url) {
    return url != null && toExternalForm().equalsIgnoreCase(url.toExternalForm());
  }
}
