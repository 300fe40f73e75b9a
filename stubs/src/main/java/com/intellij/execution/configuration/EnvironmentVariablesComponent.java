// Stand-in for the IDE platform's EnvironmentVariablesComponent.
package com.intellij.execution.configuration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

/** A label and a text field of NAME=value pairs separated by ';'. */
public class EnvironmentVariablesComponent extends JPanel {
  private final JLabel myLabel = new JLabel("Environment variables:");
  private final JTextField myField = new JTextField();
  private boolean myPassParentEnvs = true;

  public EnvironmentVariablesComponent() {
    super(new BorderLayout());
    add(myLabel, BorderLayout.WEST);
    add(myField, BorderLayout.CENTER);
  }

  public JLabel getLabel() {
    return myLabel;
  }

  public void setEnvs(Map<String, String> envs) {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> entry : envs.entrySet()) {
      if (text.length() > 0) text.append(';');
      text.append(entry.getKey()).append('=').append(entry.getValue());
    }
    myField.setText(text.toString());
  }

  public Map<String, String> getEnvs() {
    Map<String, String> envs = new LinkedHashMap<>();
    for (String pair : myField.getText().split(";")) {
      int index = pair.indexOf('=');
      if (index > 0) envs.put(pair.substring(0, index).trim(), pair.substring(index + 1));
    }
    return envs;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }
}
