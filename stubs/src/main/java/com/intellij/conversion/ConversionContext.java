// Stand-in for the IDE platform's ConversionContext: the project being converted.
package com.intellij.conversion;

import java.nio.file.Path;

public interface ConversionContext {
  Path getProjectBaseDir();
}
