/*
 * Collects candidate link ranges from three Android pattern matchers and from any URLSpans already
 * on the text, then sorts them. It then lays TextLinkSpan objects over a copy of the text,
 * skipping any range that overlaps a range kept before it.
 */
package com.qihoo360.reader.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the phone numbers, web addresses and e-mail addresses in a text, and its own URL spans (an
 * HTML link's), into clickable spans.
 */
class RichTextBuilder {
    /**
     * Returns text itself when it holds no link. Where two links overlap, the one that starts
     * first (or, at the same start, the longer one) wins.
     */
    static CharSequence applyLinks(LinkListener listener, CharSequence text) {
        List<LinkRange> ranges = new ArrayList<LinkRange>();
        findLinks(ranges, text, Patterns.EMAIL_ADDRESS, LinkType.email);
        findLinks(ranges, text, Patterns.WEB_URL, LinkType.web);
        findLinks(ranges, text, Patterns.PHONE, LinkType.phone);
        // Existing URL spans use their own target as the link text, not the characters they cover.
        URLSpan[] urls = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), URLSpan.class) : new URLSpan[0];
        for (URLSpan url : urls) {
            ranges.add(new LinkRange(url.getURL(), ((Spanned) text).getSpanStart(url), ((Spanned) text).getSpanEnd(url), LinkType.web));
        }
        if (ranges.isEmpty()) {
            return text;
        }
        Collections.sort(ranges, new LinkRangeComparator());
        SpannableString result = new SpannableString(text);
        // The old URL spans are removed from the copy so that each link carries only the new span.
        for (URLSpan url : urls) {
            result.removeSpan(url);
        }
        int end = -1;
        for (LinkRange range : ranges) {
            // Ranges are taken in the comparator's order, and a range is kept only when it starts
            // at or after the last kept end. For example, after a kept range 0–12, a range
            // starting at 5 is skipped, but one starting at 12 is kept, since the ends are
            // exclusive.
            if (range.start >= end) {
                result.setSpan(new TextLinkSpan(listener, range.text, range.type), range.start, range.end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                end = range.end;
            }
        }
        return result;
    }

    private static void findLinks(List<LinkRange> ranges, CharSequence text, Pattern pattern, LinkType type) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            ranges.add(new LinkRange(m.group(), m.start(), m.end(), type));
        }
    }
}
