package com.ibm.aries.buildtasks.junit;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Maps one JUnit failure element. The message attribute and the element text always carry the same
 * string.
 */
public class Failure {
    /*
     * <failure message="illegal signature: 	at
     * com.sun.javadoc.Tag.ascii(Native Method)
     * 	at
     * com.sun.s382a.utils.LaUtil.isAscii(LaUtil.java:42)
     * 	at
     * com.ibm.s382a.javadoc.UncommonUnicodeCharDoclet.procOpts(UncommonUnicodeCharDoclet.java:68)
     * 	at com.sun.javadoc.Standard.optionLength(Standard.java:95)
     * 	at
     * com.sun.tools.javadoc.Start.parseAndExecute(Start.java:343)
     * 	at com.sun.tools.javadoc.Start.begin(Start.java:104)
     * 	at com.sun.tools.javadoc.Main.execute(Main.java:42)
     * 	at
     * com.sun.tools.javadoc.Main.main(Main.java:34)">&lt;x.test9&gt;</failure>
     */
    @XmlAttribute(name = "message")
    private String message;
    /*
     * This is actually the same as the message, we just have to mimic the XML
     * layout
     */
    @XmlValue
    private String body;

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        // Both fields are set together so the attribute and the body never differ. A null message
        // leaves both null.
        this.message = message;
        this.body = message;
    }

}
