/*
 * Checks the Node.js and browser trace run configurations: the command line and JSON config they
 * build from their settings, the validation messages they raise, how configFile follows the config
 * path, and that settings survive a write and a read through an XML element. Each test opens a
 * project in its own temporary directory on first use and closes it afterwards. Configurations are
 * made from the registered configuration type extensions, the way the IDE creates them.
 */
package com.intellij.javascript.trace.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.NodeDetectionUtil
import com.intellij.javascript.trace.TraceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import org.jdom.Element
import org.json.JSONObject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class TraceConfigurationTest {
  @TempDir
  lateinit var dir: Path
  /**
   * Lazy, so the TempDir field is set before the project opens; close touches it, so every test
   * opens one.
   */
  private val project: Project by lazy { ProjectManager.getInstance().loadAndOpenProject(dir) }
  /**
   * The first Node.js interpreter found; first throws when none is installed.
   */
  private val node = NodeDetectionUtil.listAllPossibleNodeInterpreters().first().path

  @AfterEach
  fun close() = ProjectManager.getInstance().closeAndDispose(project)

  private inline fun <reified T> create(): T {
    // Picks the one registered type whose first factory makes a T template; single fails when no
    // type or several types do, and a fresh template is then made for the caller.
    val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.single { it.configurationFactories[0].createTemplateConfiguration(project) is T }
    return type.configurationFactories[0].createTemplateConfiguration(project) as T
  }

  @Test
  fun `the Node_js configuration runs the app inside the trace server with its settings`() {
    // The app file must exist, or checkConfiguration refuses it, as the next test shows.
    Files.writeString(dir.resolve("app.js"), "console.log(1)")
    val configuration = create<TraceNodeConfiguration>()
    // A template's working directory defaults to the project directory.
    assertEquals(dir.toString(), configuration.traceSettings.workingDir)
    // From the assertions below: 4001 becomes the spy server port, " --no-warnings " is trimmed
    // into one node option, "app.js" is resolved against the working directory, the quoted "two
    // words" stays one argument, false becomes --spyJsChildProc=false, and TraceLimits(10, 0)
    // yields only eventLimit 10 in the JSON.
    configuration.traceSettings = TraceNodeRunConfigurationSettings(4001, "", TraceLimits(10, 0), node, " --no-warnings ", dir.toString(),
                                                                    "app.js", "one \"two words\"", mapOf("X" to "1"), false)
    configuration.checkConfiguration()
    val commandLine = configuration.createCommandLine()
    // Order: node options, the spy script, the spy flags, then the app's own arguments.
    assertEquals(listOf("--no-warnings", Utils.getServerScriptPath("spyNode.js", true), "--spyJsServerPort=4001",
                        "--spyJsTracedApp=" + dir.resolve("app.js"), "--spyJsChildProc=false", "one", "two words"),
                 commandLine.parametersList)
    assertEquals(node, commandLine.exePath)
    assertEquals(mapOf("X" to "1"), commandLine.environment)
    // NONE keeps the parent process environment out, so the child sees only X=1.
    assertEquals(GeneralCommandLine.ParentEnvironmentType.NONE, commandLine.parentEnvironmentType)
    assertEquals(dir.toFile(), commandLine.workDirectory)
    // similar compares the JSON by content: the empty config path appears as an empty "path",
    // while a call limit of 0 is left out; the last argument shows the actual JSON on failure.
    assertEquals(JSONObject(mapOf("path" to "", "eventLimit" to 10)).similar(configuration.configJson), true, configuration.configJson.toString())
    assertEquals(true, File(Utils.getServerScriptPath("spyNode.js", true)).isFile)
  }

  @Test
  fun `the Node_js configuration refuses a missing app file, a bad node path and a missing config file`() {
    val configuration = create<TraceNodeConfiguration>()
    // Only the node path, app and config path change between checks; limits stay null.
    fun check(nodePath: String, app: String, config: String) {
      configuration.traceSettings = TraceNodeRunConfigurationSettings(4001, config, null, nodePath, "", dir.toString(), app, "", mapOf(), true)
    }
    fun refused(key: String) {
      val error = assertThrows<RuntimeConfigurationError> { configuration.checkConfiguration() }
      assertEquals(TraceBundle.message(key), error.message)
    }
    // The checks run in this order because each step lets validation reach the next rule: a
    // missing app file, then an empty app path, then, once app.js exists, a bare "node" name, then
    // a config path to a file that does not exist.
    check(node, "missing.js", "")
    refused("configuration.validation.incorrectAppPath")
    // getState refuses the same invalid app path with the same message before anything runs; no
    // runner is passed.
    val state = assertThrows<ExecutionException> {
      configuration.getState(DefaultRunExecutor.getRunExecutorInstance(),
                             ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, project))
    }
    assertEquals(TraceBundle.message("configuration.validation.incorrectAppPath"), state.message)
    check(node, "", "")
    refused("configuration.validation.emptyAppPath")
    Files.writeString(dir.resolve("app.js"), "")
    check("node", "app.js", "")
    refused("configuration.validation.incorrectNodePath")
    check(node, "app.js", dir.resolve("trace.json").toString())
    refused("configuration.validation.incorrectConfigPath")
  }

  @Test
  fun `a changed config path resolves to its own config file`() {
    // Two existing config files, their absolute paths kept as strings.
    val paths = listOf("a.json", "b.json").map { Files.writeString(dir.resolve(it), "{}").toString() }
    val nodeConfiguration = create<TraceNodeConfiguration>()
    val browserConfiguration = create<TraceBrowserConfiguration>()
    // Each pass sets a new path on the same two configurations, so configFile must follow the
    // latest path rather than keep the file resolved before: a.json twice, then b.json twice.
    val resolved = paths.map { path ->
      nodeConfiguration.traceSettings = TraceNodeRunConfigurationSettings(4001, path, null, node, "", dir.toString(), "app.js", "", mapOf(), true)
      browserConfiguration.traceSettings = TraceBrowserRunConfigurationSettings(4002, true, true, path, node, false, null, null)
      listOf(nodeConfiguration.configFile!!.path, browserConfiguration.configFile!!.path)
    }
    assertEquals(paths.map { listOf(it, it) }, resolved)
  }

  @Test
  fun `the browser configuration's settings survive writeExternal and readExternal`() {
    val configuration = create<TraceBrowserConfiguration>()
    // The URL has backslashes: settings keep them as written, while the JSON for the tracer turns
    // them into slashes.
    configuration.traceSettings = TraceBrowserRunConfigurationSettings(4002, false, false, "http://localhost:8080\\a\\index.html", node, true,
                                                                       "firefox", TraceLimits(5, 200))
    val element = Element("configuration")
    configuration.writeExternal(element)
    val read = create<TraceBrowserConfiguration>()
    read.readExternal(element)
    val settings = read.traceSettings
    // Positionally: proxy port, hasConfig, system proxy, URL, node path, open browser, browser id,
    // then the event and call limits from TraceLimits(5, 200).
    assertEquals(listOf(4002, false, false, "http://localhost:8080\\a\\index.html", node, true, "firefox", 5, 200),
                 listOf(settings.proxyPort, settings.hasConfig(), settings.isSystemProxyUsed, settings.url, settings.nodePath,
                        settings.needToOpenBrowser(), settings.browserId, settings.traceLimits!!.eventLimit, settings.traceLimits!!.callLimit))
    // Keys are sorted because JSONObject gives no key order; with no config file the JSON carries
    // the URL and both limits.
    assertEquals("""{"callLimit":200,"eventLimit":5,"url":"http://localhost:8080/a/index.html"}""",
                 JSONObject(read.configJson.toMap().toSortedMap()).toString())
    // The browser tracer is the spy.js script with only the port.
    assertEquals(listOf(Utils.getServerScriptPath("spy.js", true), "--port=4002"), read.createCommandLine().parametersList)

    // Reads into the same instance again: readExternal must drop the earlier browser id and
    // limits, and with a config file the JSON holds only its path.
    configuration.traceSettings = TraceBrowserRunConfigurationSettings(4002, true, true, "/cfg/trace.json", node, false, null, null)
    val element2 = Element("configuration")
    configuration.writeExternal(element2)
    read.readExternal(element2)
    assertEquals(listOf(true, true, "/cfg/trace.json", null, null), read.traceSettings.let {
      listOf(it.hasConfig(), it.isSystemProxyUsed, it.configPath, it.browserId, it.traceLimits)
    })
    assertEquals("""{"path":"/cfg/trace.json"}""", read.configJson.toString())
  }
}
