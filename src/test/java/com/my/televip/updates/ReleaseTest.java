/*
 * Pins down how Release compares version strings and how UpdateCheck.fromChangelog picks the
 * release and its notes out of changelog text.
 */
package com.my.televip.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReleaseTest {
    @Test
    public void versionsCompareAsNumbersPartByPart() {
        // Parts compare as integers, not as text: 10 beats 9 although "1.10" sorts before "1.9" as
        // strings.
        assertTrue(Release.isNewer("1.10", "1.9"));
        assertTrue(Release.isNewer("1.5.88", "1.5.87"));
        assertTrue(Release.isNewer("1.6", "1.5.99"));
        assertTrue(Release.isNewer("1.5.1", "1.5"));
        assertFalse(Release.isNewer("1.5.87", "1.5.87"));
        // "1.5" is not newer than "1.5.0", while "1.5.1" is newer than "1.5", so a missing
        // trailing part acts like 0.
        assertFalse(Release.isNewer("1.5", "1.5.0"));
        assertFalse(Release.isNewer("1.4.100", "1.5"));
        // The constructor drops the leading v of the tag to form the version.
        assertEquals("1.5.88", new Release("v1.5.88", "url", "").version);
    }

    @Test
    public void theNewestNumberedChangelogHeadingIsTheRelease() {
        // Unreleased is passed over and the first numbered heading wins. The text after its number
        // is dropped from the tag, the CRLF endings become \n in the notes, and the notes stop at
        // the next heading.
        Release release = UpdateCheck.fromChangelog(
                "# Changes\r\n## Unreleased\r\n- wip\r\n## 1.5.90 (fixes)\r\n- one\r\n- two\r\n## 1.5.89\r\n- old\r\n");
        assertEquals("v1.5.90", release.tag);
        assertEquals("- one\n- two", release.notes);
        assertNull(UpdateCheck.fromChangelog("## Unreleased\n- wip\n"));
        assertNull(UpdateCheck.fromChangelog(null));
    }
}
