/*
 * Reads a project from a file path on local storage. The constructor sets the inherited type from
 * the file's extension. getDocument, called by parseGAN, checks the file, parses it into a DOM
 * with external entities turned off, and normalizes it.
 */
package com.garnerex.ganttman_lib.document;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LocalDocument extends DocumentAbstract {

    private final File file;

    public LocalDocument(Context context, String path) {
        super(context);
        this.file = new File(path);
        super.type = DocumentAbstract.parseType(file.getName());
    }

    @Override
    protected Document getDocument() throws SAXException, IOException, ParserConfigurationException,
            FileNotFoundException, DOMException {
        // A missing or unreadable file is reported as FileNotFoundException before any parser is
        // built.
        if (!file.exists() || !file.canRead()) {
            throw new FileNotFoundException();
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities of the parsed file
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // Feature not supported by this parser
            }
            // Entity references are kept as nodes instead of being replaced by their text.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            // Merges adjacent text nodes so that getCharacterData sees an element's text in a
            // single first child.
            doc.getDocumentElement().normalize();
            return doc;

        } catch (NullPointerException e) {
            throw new IOException();
        }
    }


    /**
     * Absolute form of the path given to the constructor.
     */
    public String getPath() {
        return file.getAbsolutePath();
    }
}
