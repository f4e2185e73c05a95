/*
 * Writes a TestSuites tree to a JUnit-style XML file with JAXB, routing the marshaller's output
 * through a wrapping XMLEventWriter. The wrapper turns every character event into a CDATA event
 * and passes all other events and calls to a StAX writer bound to the file. persist is the only
 * entry point. It calls count() on the suites before reading getTests(), and it turns any JAXB,
 * StAX, factory or I/O failure into an Ant BuildException.
 */
package com.ibm.aries.buildtasks.junit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.tools.ant.BuildException;

public class JunitReportWriter {

    public static void persist(TestSuites suites, File junitFile) {
        suites.count();
        // Don't do anything if there are no tests to run
        if (suites.getTests() > 0) {
            // FileWriter encodes with the platform default charset, and try-with-resources closes
            // it whether marshalling succeeds or throws.
            try (FileWriter out = new FileWriter(junitFile)) {
                // The context is built again on each call, with TestSuites as the root class.
                JAXBContext ctx = JAXBContext.newInstance(TestSuites.class);
                Marshaller marshaller = ctx.createMarshaller();
                // We have to protect the XML data with a CDATA block, but JAXB
                // won't
                // generate it for us
                // So we have to create one ourselves

                // Create an XMLEventWriter that will be given to the JAXb
                // marshaller
                final XMLEventWriter eventWriter = XMLOutputFactory.newInstance()
                        .createXMLEventWriter(out);
                // Now when text is added it will be added within a CDATA node
                marshaller.marshal(suites, new XMLEventWriter() {
                    // Every event from the marshaller passes through here; start, end and other
                    // non-character events are forwarded untouched.
                    @Override
                    public void add(XMLEvent event) throws XMLStreamException {
                        XMLEvent result = event;
                        // If it is characters then turn it into a CDATA block
                        if (event.isCharacters()) {
                            // The text is rendered through writeAsEncodedUnicode into a string,
                            // and a new XMLEventFactory then wraps that string as a CDATA event,
                            // so the text lands in the file as CDATA instead of plain character
                            // data.
                            StringWriter writer = new StringWriter();
                            event.writeAsEncodedUnicode(writer);
                            String data = writer.toString();
                            result = XMLEventFactory.newInstance().createCData(data);
                        }

                        eventWriter.add(result);
                    }

                    // This and the following overrides only delegate to eventWriter, so namespace
                    // state, flushing and closing are exactly those of the file-backed writer.
                    @Override
                    public void setPrefix(String prefix, String uri) throws XMLStreamException {
                        eventWriter.setPrefix(prefix, uri);
                    }

                    @Override
                    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
                        eventWriter.setNamespaceContext(context);
                    }

                    @Override
                    public void setDefaultNamespace(String uri) throws XMLStreamException {
                        eventWriter.setDefaultNamespace(uri);
                    }

                    @Override
                    public String getPrefix(String uri) throws XMLStreamException {
                        return eventWriter.getPrefix(uri);
                    }

                    @Override
                    public NamespaceContext getNamespaceContext() {
                        return eventWriter.getNamespaceContext();
                    }

                    @Override
                    public void flush() throws XMLStreamException {
                        eventWriter.flush();
                    }

                    @Override
                    public void close() throws XMLStreamException {
                        eventWriter.close();
                    }

                    @Override
                    public void add(XMLEventReader reader) throws XMLStreamException {
                        eventWriter.add(reader);
                    }
                });
            } catch (JAXBException e) {
                // Each of the four catches prints the stack trace and rethrows as a BuildException
                // with the same message, so Ant fails the build on any write failure.
                e.printStackTrace();
                throw new BuildException("Could not write junit results", e);
            } catch (XMLStreamException e) {
                e.printStackTrace();
                throw new BuildException("Could not write junit results", e);
            } catch (FactoryConfigurationError e) {
                e.printStackTrace();
                throw new BuildException("Could not write junit results", e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new BuildException("Could not write junit results", e);
            }
        }
    }

}
