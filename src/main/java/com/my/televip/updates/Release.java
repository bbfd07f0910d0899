package com.my.televip.updates;

/** A release of the module: its tag, its version (the tag without "v"), notes and page. */
public final class Release {
    public final String tag;
    public final String version;
    public final String notes;
    public final String url;

    public Release(String tag, String url, String notes) {
        this.tag = tag;
        // For example, "v1.2" gives "1.2"; a tag without "v" is kept as it is.
        this.version = tag.startsWith("v") ? tag.substring(1) : tag;
        this.url = url;
        this.notes = notes;
    }

    /** Whether dotted version a is newer than b, each part compared as a number; "1.10" > "1.9". */
    public static boolean isNewer(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // A missing part counts as 0, so "1.2" and "1.2.0" are equal and neither is newer. Equal
        // versions give false.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? number(left[i]) : 0;
            long r = i < right.length ? number(right[i]) : 0;
            if (l != r) return l > r;
        }
        return false;
    }

    /** The leading digits of a part as a number, 0 when there are none. */
    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
