/*
 * Checks that opening a project converts old JavaScript debug run configurations stored in
 * .idea/workspace.xml. The test writes two named configurations and a template, opens the project
 * so the conversion rewrites the file, then parses the file again from disk. Each converted
 * element is read back through the new configuration type. Those values are then compared with the
 * old options, and the template is checked to be left unconverted.
 */
package com.intellij.javascript.debugger.settings

import com.intellij.conversion.ConversionService
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import com.intellij.openapi.project.ProjectManager
import org.jdom.Element
import org.jdom.input.SAXBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ConfigurationConverterTest {
  /**
   * Collects the configuration elements of the first component, in file order, which the
   * destructuring below relies on.
   */
  private fun configurations(file: Path): List<Element> =
    SAXBuilder().build(file.toFile()).rootElement.getChild("component").getChildren("configuration").map { it as Element }

  private fun read(element: Element): JavaScriptDebugConfiguration {
    val type = JavascriptDebugConfigurationType.getTypeInstance()
    // Fills a fresh template configuration through readExternal, so the assertions see the values
    // that loading the element would give.
    return (type.factory.createTemplateConfiguration(null) as JavaScriptDebugConfiguration).apply { readExternal(element) }
  }

  @Test
  fun `old JavaScript debug configurations in a project's files are converted on opening`(@TempDir dir: Path) {
    val workspace = dir.resolve(".idea/workspace.xml")
    Files.createDirectories(workspace.parent)
    // ${'$'} puts a literal dollar sign into the raw string, so the file holds $PROJECT_DIR$.
    Files.writeString(workspace, """
      <project version="4">
        <component name="RunManager">
          <configuration name="remote" type="JavascriptDebugSession" factoryName="Remote">
            <JSRemoteDebuggerConfigurationSettings>
              <option name="fileUrl" value="http://localhost:8080/index.html"/>
              <option name="engineId" value="chrome"/>
              <mapping local-file="${'$'}PROJECT_DIR${'$'}/web" url="http://localhost:8080"/>
            </JSRemoteDebuggerConfigurationSettings>
          </configuration>
          <configuration name="local" type="JavascriptDebugSession" factoryName="Local">
            <JSDebuggerConfigurationSettings>
              <option name="fileUrl" value=""/>
              <option name="engineId" value="embedded"/>
            </JSDebuggerConfigurationSettings>
          </configuration>
          <configuration default="true" type="JavascriptDebugSession" factoryName="Local">
            <JSDebuggerConfigurationSettings/>
          </configuration>
        </component>
      </project>
    """.trimIndent())

    // Opening the project runs the conversion, which rewrites workspace.xml on disk before it is
    // parsed below.
    ProjectManager.getInstance().loadAndOpenProject(dir)

    // Destructuring needs at least three configuration elements and fails with fewer.
    val (remote, local, template) = configurations(workspace)
    assertEquals("JavascriptDebugType", remote.getAttributeValue("type"))
    assertNull(remote.getAttributeValue("factoryName"))
    assertNull(remote.getChild("JSRemoteDebuggerConfigurationSettings"))
    val remoteConfiguration = read(remote)
    assertEquals("http://localhost:8080/index.html", remoteConfiguration.uri)
    assertEquals("chrome", remoteConfiguration.engineId)
    // Here the dollar signs are escaped in an ordinary string, giving the same $PROJECT_DIR$ text
    // as in the file.
    assertEquals(listOf(RemoteUrlMappingBean("\$PROJECT_DIR\$/web", "http://localhost:8080")), remoteConfiguration.mappings)

    // An empty URL stays unset and the embedded engine is not carried over.
    val localConfiguration = read(local)
    assertEquals("JavascriptDebugType", local.getAttributeValue("type"))
    assertNull(localConfiguration.uri)
    assertNull(localConfiguration.engineId)

    // Templates are left alone, and a converted project needs no second conversion.
    assertEquals("JavascriptDebugSession", template.getAttributeValue("type"))
    assertEquals(emptyList<String>(), ConversionService.convert(dir))
  }
}
