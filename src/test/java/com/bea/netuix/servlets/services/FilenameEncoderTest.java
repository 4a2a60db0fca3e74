/*
 * Checks that resolveRelativeURIPath drops "." segments, lets ".." remove the segment before it,
 * collapses repeated slashes and drops ".." above the root, as "/x/../../b" gives "/b".
 */
package com.bea.netuix.servlets.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FilenameEncoderTest {

    @Test
    void dotSegmentsAndDoubleSlashesAreResolved() {
        assertEquals("/a/b", FilenameEncoder.resolveRelativeURIPath("/a/./b"));
        assertEquals("/a/c", FilenameEncoder.resolveRelativeURIPath("/a/b/../c"));
        assertEquals("/a/b", FilenameEncoder.resolveRelativeURIPath("/a//b"));
        assertEquals("/c", FilenameEncoder.resolveRelativeURIPath("/a/../b/../c"));
        assertEquals("/b", FilenameEncoder.resolveRelativeURIPath("/x/../../b"));
    }
}
