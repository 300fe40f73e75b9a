// Stand-in for the IDE platform's ConverterProvider, registered as com.intellij.project.converterProvider.
package com.intellij.conversion;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class ConverterProvider {
  public static final ExtensionPointName<ConverterProvider> EP_NAME = ExtensionPointName.create("com.intellij.project.converterProvider");

  private final String id;

  protected ConverterProvider(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public abstract String getConversionDescription();

  public abstract ProjectConverter createConverter(ConversionContext context);
}
