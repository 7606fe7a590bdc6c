/*
 * Builds log text in memory, adding the configured line break after each appended string; toString
 * returns everything appended so far.
 */
package com.elvolio.common.helper;

public class LogHelper {
    private StringBuilder builder;

    /**
     * A new break affects later appends only, and text already in the buffer keeps its old breaks.
     */
    public void setLineBreak(String lineBreak) {
        this.lineBreak = lineBreak;
    }

    private String lineBreak = LINE_BREAK;

    public static final String LINE_BREAK = "\n";
    public static final String WEB_LINE_BREAK = "<br/>";

    public LogHelper() {
        this.builder = new StringBuilder();
    }
    public LogHelper(String lineBreak) {
        this.lineBreak = lineBreak;
        this.builder = new StringBuilder();
    }

    public StringBuilder append(String str) {
        return this.builder.append(str).append(lineBreak);
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
