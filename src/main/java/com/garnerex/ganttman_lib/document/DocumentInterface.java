/*
 * Declares the single entry point for turning a document into a Project, with each parse failure
 * surfaced as an exception, and the file types a document can have.
 */
package com.garnerex.ganttman_lib.document;

import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceException;

import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface DocumentInterface {

    Project parseProject() throws FileFormatException, SAXException, IOException, ParserConfigurationException,
            NumberFormatException, ParseException, DependenceException;

    enum Type {GANFILE, XMLFILE, CSVFILE, MPPFILE, UNKNOWN}

}
