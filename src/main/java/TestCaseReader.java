import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the Step elements of a test case in document order. Each step is a String[] of its
 * Window, Component, Action and Value; a missing element gives "".
 */
public class TestCaseReader {

    public Vector testStepVector = new Vector();
    static final String[] FIELDS = {"Window", "Component", "Action", "Value"};

    TestCaseReader(File file) {
        try {
            NodeList steps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("Step");
            for (int i = 0; i < steps.getLength(); i++) {
                Element step = (Element) steps.item(i);
                String[] values = new String[FIELDS.length];
                for (int j = 0; j < FIELDS.length; j++) {
                    NodeList nl = step.getElementsByTagName(FIELDS[j]);
                    values[j] = nl.getLength() > 0 ? nl.item(0).getTextContent().trim() : "";
                }
                testStepVector.add(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("TestCaseReader():" + e);
        }
    }
}
