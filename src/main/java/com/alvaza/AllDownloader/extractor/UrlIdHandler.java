/*
 * Contract mapping between URLs and ids: it accepts a URL, extracts its id, cleans it, and
 * rebuilds a URL from an id.
 */
package com.alvaza.AllDownloader.extractor;

import com.alvaza.AllDownloader.extractor.exceptions.ParsingException;

public interface UrlIdHandler {
    boolean acceptUrl(String originalUrl);
    String getId(String originalUrl) throws ParsingException;
    String cleanUrl(String originalUrl) throws ParsingException;
    String getUrl(String id);
}
