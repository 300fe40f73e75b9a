// Stand-in for the IDE platform's SimpleColoredText: text fragments with their attributes.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

public class SimpleColoredText implements ColoredTextContainer {
  private final List<String> texts = new ArrayList<>();
  private final List<SimpleTextAttributes> attributes = new ArrayList<>();

  public SimpleColoredText() {
  }

  public SimpleColoredText(String fragment, SimpleTextAttributes attributes) {
    append(fragment, attributes);
  }

  @Override
  public void append(String fragment, SimpleTextAttributes attributes) {
    texts.add(fragment);
    this.attributes.add(attributes);
  }

  public List<String> getTexts() {
    return texts;
  }

  public List<SimpleTextAttributes> getAttributes() {
    return attributes;
  }

  @Override
  public String toString() {
    return String.join("", texts);
  }
}
