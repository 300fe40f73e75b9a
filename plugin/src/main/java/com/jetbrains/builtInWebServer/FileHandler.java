/*
 * Defines the contract for handlers that serve a project file over HTTP: each gets the file, its
 * canonical path, the project, the full request and the Netty channel, and returns true when it
 * takes the request.
 */
package com.jetbrains.builtInWebServer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.FullHttpRequest;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class FileHandler {
  /**
   * @return true if request was accepted for processing
   */
  public abstract boolean process(@NotNull VirtualFile virtualFile,
                                  @NotNull String canonicalPath,
                                  @NotNull Project project,
                                  @NotNull FullHttpRequest request,
                                  @NotNull Channel channel) throws IOException;

  /**
   * Package-private, so only code in this package looks up the registered handlers.
   */
  static final ExtensionPointName<FileHandler> EP_NAME = ExtensionPointName.create("com.jetbrains.webServerFileHandler");
}
