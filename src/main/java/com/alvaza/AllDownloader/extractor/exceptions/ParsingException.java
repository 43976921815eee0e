/*
 * Checked exception that carries a message and, optionally, the underlying cause of the failure.
 */
package com.alvaza.AllDownloader.extractor.exceptions;

public class ParsingException extends Exception {
    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
