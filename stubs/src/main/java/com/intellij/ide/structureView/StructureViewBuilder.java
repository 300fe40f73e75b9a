// Stand-in for the IDE platform's StructureViewBuilder.
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
