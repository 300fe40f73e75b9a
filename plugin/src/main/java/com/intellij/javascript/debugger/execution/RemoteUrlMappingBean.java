package com.intellij.javascript.debugger.execution;

import com.intellij.util.xmlb.annotations.Attribute;

import java.util.Objects;

/**
 * One remote URL mapping of a JavaScript debug configuration: a local file or folder and the URL it
 * is served at. Stored as a {@code <mapping local-file="..." url="..."/>} element.
 */
public class RemoteUrlMappingBean {
  @Attribute("local-file")
  public String localFilePath;

  @Attribute("url")
  public String remoteUrl;

  public RemoteUrlMappingBean() {
  }

  public RemoteUrlMappingBean(String localFilePath, String remoteUrl) {
    this.localFilePath = localFilePath;
    this.remoteUrl = remoteUrl;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RemoteUrlMappingBean && Objects.equals(localFilePath, ((RemoteUrlMappingBean)o).localFilePath) &&
           Objects.equals(remoteUrl, ((RemoteUrlMappingBean)o).remoteUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(localFilePath, remoteUrl);
  }
}
