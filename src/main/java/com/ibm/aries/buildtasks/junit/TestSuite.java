package com.ibm.aries.buildtasks.junit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * This is a class that represents a Junit TestSuite. The totals are filled in by
 * {@link TestSuites#count()}.
 */
public class TestSuite {

    /*
     * <testsuite name="mvt.addonA" tests="3" failures="1" errors="0">
     * <testcase .../> </testsuite>
     */
    @XmlElement(name = "testcase")
    private final List<TestCase> testCases = new ArrayList<TestCase>();
    @XmlAttribute(name = "name")
    private String name;
    /**
     * Package-private so TestSuites.count can add these up.
     */
    @XmlAttribute(name = "tests")
    int tests;
    @XmlAttribute(name = "failures")
    int failures;
    /**
     * A TestCase has no error state, so errors is always 0.
     */
    @XmlAttribute(name = "errors")
    private final int errors = 0;

    public void setName(String name) {
        this.name = name;
    }

    public void add(TestCase testCase) {
        testCases.add(testCase);
    }

    /**
     * Recomputed from the cases each time, so repeated calls give the same totals. Cases added
     * after the last call are not counted, and until the first call tests and failures stay 0.
     */
    void count() {
        tests = testCases.size();
        failures = 0;
        for (TestCase testCase : testCases) {
            if (testCase.isFailure())
                failures++;
        }
    }
}
