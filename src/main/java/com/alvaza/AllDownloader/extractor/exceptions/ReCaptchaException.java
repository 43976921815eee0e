/*
 * Checked exception, separate from ParsingException so callers can catch the two apart, with a
 * message and an optional cause.
 */
package com.alvaza.AllDownloader.extractor.exceptions;

public class ReCaptchaException extends Exception {
    public ReCaptchaException(String message) {
        super(message);
    }

    public ReCaptchaException(String message, Throwable cause) {
        super(message, cause);
    }
}
