/*
 * Lets a configured browser pass through serialization as a single string, its id, and turns that
 * id back into the browser the browser manager knows.
 */
package com.intellij.javascript.debugger.common.rpc

import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Encodes a browser as its id and decodes it back to the configured browser with that id. */
object WebBrowserSerializer : KSerializer<WebBrowser> {
  /**
   * Declared as a string primitive, matching the single string that each value is written as.
   */
  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.intellij.ide.browsers.WebBrowser", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: WebBrowser) {
    encoder.encodeString(value.id.toString())
  }

  override fun deserialize(decoder: Decoder): WebBrowser {
    val id = decoder.decodeString()
    // An id that matches no configured browser fails decoding with a SerializationException
    // instead of producing null.
    return WebBrowserManager.getInstance().findBrowserById(id) ?: throw SerializationException("No browser with id $id")
  }
}
