// Stand-in for the IDE platform's JsonReaderEx: a lenient streaming JSON reader over a char sequence,
// handing on to gson's JsonReader.
package org.jetbrains.io;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

public final class JsonReaderEx {
  private final JsonReader reader;

  public JsonReaderEx(CharSequence text) {
    reader = new JsonReader(new StringReader(text.toString()));
    reader.setLenient(true);
  }

  public JsonToken peek() throws IOException {
    return reader.peek();
  }

  public void beginObject() throws IOException {
    reader.beginObject();
  }

  public String nextName() throws IOException {
    return reader.nextName();
  }
}
