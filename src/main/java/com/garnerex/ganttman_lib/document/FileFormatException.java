package com.garnerex.ganttman_lib.document;

/**
 * Thrown when a file cannot be read as a project: its type is not one the parser handles, or its
 * content does not fit the expected structure.
 */
public class FileFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileFormatException() {
        super();
    }
}
