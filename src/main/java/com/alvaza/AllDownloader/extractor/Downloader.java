/*
 * Contract for fetching a page as a string, either plainly, with custom request properties or with
 * a named encoding. Each form can fail on I/O or on a reCAPTCHA challenge.
 */
package com.alvaza.AllDownloader.extractor;

import com.alvaza.AllDownloader.extractor.exceptions.ReCaptchaException;

import java.io.IOException;
import java.util.Map;

public interface Downloader {
    String download(String siteUrl, Map<String, String> customProperties)
            throws IOException, ReCaptchaException;
    String download(String siteUrl) throws IOException, ReCaptchaException;
    String download(String siteUrl, String encoding)
            throws IOException, ReCaptchaException;
}
