/*
 * Opens three projects whose folder names form the first segment of the built-in server's URLs,
 * and checks how an .htaccess FallbackResource line changes the answer for paths that match no
 * file. "site" has a single-argument fallback, "plain" has no .htaccess, and "two-arguments" gives
 * the directive two paths; every folder holds index.html and about.html. All projects are closed
 * in finally.
 */
package com.jetbrains.builtInWebServer

import com.intellij.openapi.project.ProjectManager
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path

class HtaccessProjectRootsProviderTest {
  /**
   * Sends one GET to the built-in server on its current port and returns the status code with the
   * body.
   */
  private fun get(path: String): Pair<Int, String> {
    val response = HttpClient.newHttpClient().send(
      HttpRequest.newBuilder(URI("http://127.0.0.1:${BuiltInServerManager.getInstance().port}$path")).build(), HttpResponse.BodyHandlers.ofString())
    return response.statusCode() to response.body()
  }

  @Test
  fun `an unknown path is served the FallbackResource of the project's htaccess, and not without one`(@TempDir dir: Path) {
    // A null value means that no .htaccess file is written for that project.
    val projects = mapOf(
      "site" to "# single page application\nOptions -Indexes\nFallbackResource /index.html\n",
      "plain" to null,
      "two-arguments" to "FallbackResource /index.html /other.html\n")
      .map { (name, htaccess) ->
        val folder = Files.createDirectories(dir.resolve(name))
        Files.writeString(folder.resolve("index.html"), "<h1>$name</h1>")
        Files.writeString(folder.resolve("about.html"), "about")
        htaccess?.let { Files.writeString(folder.resolve(".htaccess"), it) }
        ProjectManager.getInstance().loadAndOpenProject(folder)
      }
    try {
      // users/42 matches no file, so the fallback index.html is expected with status 200.
      assertEquals(200 to "<h1>site</h1>", get("/site/users/42"))
      // A path that exists is served as itself, not replaced by the fallback.
      assertEquals(200 to "about", get("/site/about.html"))
      assertEquals(404, get("/plain/users/42").first)
      assertEquals(200 to "<h1>plain</h1>", get("/plain/index.html"))
      Files.writeString(dir.resolve("secret.txt"), "secret")
      // secret.txt sits in the temp folder above the project folders; the %2F-encoded ".." path
      // must not reach it.
      assertEquals(404, get("/plain/..%2Fsecret.txt").first)
      // With two arguments the directive is not honoured, and the test expects 404.
      assertEquals(404, get("/two-arguments/users/42").first)
    }
    finally {
      projects.forEach { ProjectManager.getInstance().closeAndDispose(it) }
    }
  }
}
