/*
 * Turns a service id into the text used in error reports; for example 3 becomes "<unknown service
 * 3>".
 */
package com.alvaza.AllDownloader.extractor;

/**
 * Names the streaming services that links are extracted from. The app registers none, so every
 * id but -1 (no service) is unknown.
 */
public class TubeMate {

    public static String getNameOfService(int serviceId) {
        if (serviceId == -1) return "none";
        return "<unknown service " + serviceId + ">";
    }
}
