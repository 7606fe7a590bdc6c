/*
 * Checks that setLineBreak changes only lines appended after it: lines start with "\n" and switch
 * to "<br/>".
 */
package com.elvolio.common.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LogHelperTest {
    @Test
    public void lineBreakChangesOnlyLaterAppends() {
        LogHelper log = new LogHelper();
        log.append("first");
        log.setLineBreak(LogHelper.WEB_LINE_BREAK);
        log.append("second");
        assertEquals("first\nsecond<br/>", log.toString());
    }
}
