/*
 * Declares an empty public marker type with no members.
 */
package com.qualafen.crashreporter.core;

public class ReportMarker {
}
