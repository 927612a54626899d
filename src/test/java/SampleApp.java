/*
 * Builds and shows a small Swing window whose components are named input, output and colour so
 * they can be looked up by name. Pressing Copy puts the text field's contents on the label, and
 * Help > About opens a modal dialog that its OK button closes.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

/**
 * Sample target for the README and the tests. The label starts with the number of arguments
 * main got.
 */
public class SampleApp {

    public static void main(String[] args) {
        final JFrame frame = new JFrame("Sample");
        final JTextField input = new JTextField(10);
        input.setName("input");
        // With two arguments the label reads "2 arguments".
        final JLabel output = new JLabel(args.length + " arguments");
        output.setName("output");
        JButton copy = new JButton("Copy");
        copy.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Each press replaces the label text, so an empty field leaves an empty label.
                output.setText(input.getText());
            }
        });
        JComboBox colour = new JComboBox(new String[]{"red", "green", "blue"});
        colour.setName("colour");
        JMenuItem about = new JMenuItem("About");
        about.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The dialog is modal and owned by the frame, so setVisible below blocks this
                // listener until OK disposes the dialog.
                final JDialog dialog = new JDialog(frame, "About Sample", true);
                JButton ok = new JButton("OK");
                ok.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        dialog.dispose();
                    }
                });
                dialog.getContentPane().add(ok);
                dialog.pack();
                dialog.setVisible(true);
            }
        });
        JMenu help = new JMenu("Help");
        help.add(about);
        JMenuBar bar = new JMenuBar();
        bar.add(help);
        frame.setJMenuBar(bar);
        frame.getContentPane().setLayout(new FlowLayout());
        frame.getContentPane().add(input);
        frame.getContentPane().add(copy);
        frame.getContentPane().add(output);
        frame.getContentPane().add(colour);
        // Closing the frame disposes it without calling System.exit.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
