package com.jetbrains.javascript.debugger

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.Urls
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DeploymentServerFileUrlMapperTest {
  /**
   * Looked up through the extension point, so this is the instance the IDE registers rather than a
   * new one.
   */
  private val mapper = FileUrlMapper.EP_NAME.findExtension(DeploymentServerFileUrlMapper::class.java)!!

  /**
   * Without this reset one test's servers would remain configured for the next test.
   */
  @AfterEach
  fun noServers() {
    WebServersConfigManager.getInstance().setServers(emptyList())
  }

  /**
   * Writes the file with its parent folders, then resolves it as a VirtualFile through the local
   * file system.
   */
  private fun file(dir: Path, path: String) = dir.resolve(path).also { Files.createDirectories(it.parent); Files.writeString(it, "x()") }
    .let { LocalFileSystem.getInstance().findFileByNioFile(it)!! }

  @Test
  fun `a deployed file maps to its URL on the default server and back`(@TempDir dir: Path) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val file = file(dir, "web/js/app.js")
    val server = WebServerConfig("staging", "http://staging.test:8080/site")
    WebServersConfigManager.getInstance().setServers(listOf(server))
    PublishConfig.getInstance(project).setDefaultServer(server)
    // Maps the local web folder to /static on the server, so paths below web are appended after
    // /site/static.
    PublishConfig.getInstance(project).getMappings(server).add(DeploymentPathMapping(dir.resolve("web").toString(), "/static"))

    val url = mapper.getUrls(file, project, null).single()
    assertEquals("http://staging.test:8080/site/static/js/app.js", url.toExternalForm())
    assertEquals(file, mapper.getFile(url, project))
    // The host is written in capitals here, and the same file is still expected back.
    assertEquals(file, mapper.getFile(Urls.parseEncoded("http://STAGING.test:8080/site/static/js/app.js")!!, project, null))
    assertNull(mapper.getFile(Urls.parseEncoded("http://other.test:8080/site/static/js/app.js")!!, project))
    // "/sitestatic" starts with the characters "/site" but not with the path segment, so no file
    // is expected.
    assertNull(mapper.getFile(Urls.parseEncoded("http://staging.test:8080/sitestatic/js/app.js")!!, project))
    assertNull(mapper.getFile(Urls.newLocalFileUrl(file.path), project))
  }

  @Test
  fun `without a default server the longest matching server URL is tried first`(@TempDir dir: Path) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val root = WebServerConfig("root", "http://host.test/")
    val app = WebServerConfig("app", "http://host.test/app")
    val broken = WebServerConfig("broken", "not a url")
    // app comes after root in the list and broken is not a URL; the expected results show that
    // list order does not decide the match and that the unparsable server does not stop the
    // lookup.
    WebServersConfigManager.getInstance().setServers(listOf(root, broken, app))
    PublishConfig.getInstance(project).getMappings(root).add(DeploymentPathMapping(dir.resolve("root").toString(), "/"))
    PublishConfig.getInstance(project).getMappings(app).add(DeploymentPathMapping(dir.resolve("app").toString(), "/"))
    val inApp = file(dir, "app/main.js")
    // This file would also answer /app/main.js through the root server, so finding inApp shows
    // that the longer server URL was tried first.
    file(dir, "root/app/main.js")
    val inRoot = file(dir, "root/index.js")

    assertEquals(inApp, mapper.getFile(Urls.parseEncoded("http://host.test/app/main.js")!!, project))
    // index.js exists only under root, so the shorter server URL is still used when the longer one
    // does not match.
    assertEquals(inRoot, mapper.getFile(Urls.parseEncoded("http://host.test/index.js")!!, project))
  }
}
