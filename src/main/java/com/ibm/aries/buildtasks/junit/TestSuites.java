package com.ibm.aries.buildtasks.junit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root of a JUnit report: every TestSuite with the totals over all of them.
 */
@XmlRootElement(name = "testsuites")
public class TestSuites {

    @XmlElement(name = "testsuite")
    private final List<TestSuite> suites = new ArrayList<TestSuite>();
    @XmlAttribute(name = "tests")
    private int tests;
    @XmlAttribute(name = "failures")
    private int failures;
    /**
     * Never assigned, so it stays 0, like the errors of each suite.
     */
    @XmlAttribute(name = "errors")
    private int errors;

    public void add(TestSuite suite) {
        suites.add(suite);
    }

    /**
     * Totals the test cases and failures of every suite, for the suites and for this root.
     */
    public void count() {
        // Reset first so a second call does not count everything twice.
        tests = 0;
        failures = 0;
        for (TestSuite suite : suites) {
            // Each suite's own totals are refreshed before they are summed.
            suite.count();
            tests += suite.tests;
            failures += suite.failures;
        }
    }

    public int getTests() {
        return tests;
    }

    public int getFailures() {
        return failures;
    }

    public int getErrors() {
        return errors;
    }
}
