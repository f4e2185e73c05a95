package com.ibm.aries.buildtasks.junit;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * This is a class that represents a Junit TestCase
 * 
 */
public class TestCase {

    /*
     * <testcase classname="scan-licenses" name="x.test22" time="0">
     * <failure message="Expected to find {nb -jar
     * ${JREHOME}/lib/src.zip}|javac in scan-licenses_SDK_LINUX_X86_32.xml">&lt;
     * x.test22&gt;</failure> </testcase>
     */
    @XmlElement(name = "failure")
    private Failure failure;
    @XmlAttribute(name = "classname")
    private String classname;
    @XmlAttribute(name = "name")
    private String name;
    /**
     * The time is always "0", so no duration is ever reported.
     */
    @XmlAttribute(name = "time")
    private final String time = "0";

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each call replaces any earlier failure. After any call isFailure is true, even if the
     * message is null.
     */
    public void setFailure(String message) {
        failure = new Failure();
        failure.setMessage(message);
    }

    public void setClassName(String className) {
        classname = className;
    }

    /**
     * A test case counts as failed only once setFailure has been called.
     */
    public boolean isFailure() {
        return failure != null;
    }
}
