/*
 * process takes the first path segment as a project name and compares it exactly with the names of
 * open projects. For the first project that matches, the rest of the path goes to findFile and
 * then to serve. When no project matches, or no file is found, process returns false.
 */
package com.jetbrains.builtInWebServer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PairFunction;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.ide.HttpRequestHandler;

/**
 * Serves the files of open projects on the built-in server at "/project name/path": a path that names no file
 * goes to the ProjectRootsProvider extensions; the file goes to the FileHandler extensions, and is sent as is
 * when none takes it.
 */
final class WebServerFileRequestHandler extends HttpRequestHandler {
  /**
   * Given to providers so they can resolve the request path against a root that they choose.
   */
  private static final PairFunction<String, VirtualFile, VirtualFile> RELATIVE_RESOLVER = new PairFunction<String, VirtualFile, VirtualFile>() {
    @Override
    public VirtualFile fun(String path, VirtualFile root) {
      return root.findFileByRelativePath(path);
    }
  };

  @Override
  public boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws IOException {
    String path = urlDecoder.path();
    // Finds the slash after the leading one: "/app/js/main.js" gives slash 4, project "app" and
    // path "js/main.js". "/app" gives -1 and an empty path, which PathToFileManager rejects, so
    // only the providers are asked.
    int slash = path.indexOf('/', 1);
    String projectName = slash < 0 ? path.substring(1) : path.substring(1, slash);
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      if (project.getName().equals(projectName)) {
        String decodedPath = slash < 0 ? "" : path.substring(slash + 1);
        VirtualFile file = findFile(decodedPath, project);
        // The return inside the loop means that only the first open project with the name is
        // tried.
        return file != null && serve(file, decodedPath, project, request, context.channel());
      }
    }
    return false;
  }

  @Nullable
  static VirtualFile findFile(@NotNull String decodedPath, @NotNull Project project) {
    // The project folder is tried first. Providers are asked only when it has no such file, and
    // the first non-null pair wins; its first element is the file that is served.
    VirtualFile file = PathToFileManager.getInstance(project).get(decodedPath);
    if (file != null) {
      return file;
    }
    for (ProjectRootsProvider provider : ProjectRootsProvider.EP_NAME.getExtensions()) {
      Pair<VirtualFile, VirtualFile> result = provider.resolve(decodedPath, project, RELATIVE_RESOLVER);
      if (result != null) {
        return result.first;
      }
    }
    return null;
  }

  private static boolean serve(@NotNull VirtualFile file, @NotNull String canonicalPath, @NotNull Project project,
                               @NotNull FullHttpRequest request, @NotNull Channel channel) throws IOException {
    // Handlers are asked in extension order, and the first one that returns true owns the
    // response.
    for (FileHandler handler : FileHandler.EP_NAME.getExtensions()) {
      if (handler.process(file, canonicalPath, project, request, channel)) {
        return true;
      }
    }
    // The whole file is read into memory and sent as a single full response.
    byte[] content = file.contentsToByteArray();
    FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(content));
    // The content type is guessed from the file name alone; a name it cannot match gets
    // application/octet-stream.
    String contentType = URLConnection.guessContentTypeFromName(file.getName());
    response.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType == null ? "application/octet-stream" : contentType);
    response.headers().set(HttpHeaderNames.CONTENT_LENGTH, content.length);
    // The CLOSE listener closes the connection once the write completes, so the connection is not
    // kept alive.
    channel.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    return true;
  }
}
