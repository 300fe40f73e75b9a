// Stand-in for the IDE platform's TextFieldWithBrowseButton.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

/** A text field with a "..." button opening a file chooser. */
public class TextFieldWithBrowseButton extends JPanel {
  private final JTextField myTextField;

  public TextFieldWithBrowseButton() {
    this(new JTextField());
  }

  public TextFieldWithBrowseButton(JTextField field) {
    super(new BorderLayout());
    myTextField = field;
    add(field, BorderLayout.CENTER);
  }

  public void addBrowseFolderListener(String title, FileChooserDescriptor descriptor) {
    JButton button = new JButton("...");
    button.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(getText());
      chooser.setDialogTitle(title);
      chooser.setFileSelectionMode(descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) setText(chooser.getSelectedFile().getPath());
    });
    // The button is added only by this call, once per call; the platform's component has its
    // button from construction.
    add(button, BorderLayout.EAST);
  }

  public JTextField getTextField() {
    return myTextField;
  }

  public void setText(String text) {
    myTextField.setText(text);
  }

  public String getText() {
    return myTextField.getText();
  }
}
