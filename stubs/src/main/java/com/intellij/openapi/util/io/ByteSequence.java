// Stand-in for the IDE platform's ByteSequence.
package com.intellij.openapi.util.io;

public interface ByteSequence {
  int length();

  byte byteAt(int index);
}
