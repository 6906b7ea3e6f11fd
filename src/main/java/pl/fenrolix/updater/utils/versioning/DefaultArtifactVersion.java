/*
 * Parses a version string once into a list of Long and lower-cased String parts, and compareTo
 * walks both lists in parallel.
 */
package pl.fenrolix.updater.utils.versioning;

import java.util.ArrayList;
import java.util.List;

/**
 * Version string such as "1.10.2" or "2.0-beta", compared part by part: numbers numerically, a
 * missing part counts as 0 (so 1.0 equals 1.0.0), and a text part sorts below any number (so
 * 2.0-beta is older than 2.0).
 */
public class DefaultArtifactVersion implements Comparable<DefaultArtifactVersion> {

    private final String mVersion;
    private final List<Object> mItems = new ArrayList<>();

    public DefaultArtifactVersion(String version) {
        mVersion = version.trim();
        // Splits on dots and hyphens and skips empty parts, such as those from "1..2" or a leading
        // hyphen. Example: "2.0-Beta" becomes [2, 0, "beta"].
        for (String part : mVersion.split("[.\\-]")) {
            if (part.isEmpty()) {
                continue;
            }
            // Only all-digit parts become numbers; "1a" stays text.
            if (part.matches("\\d+")) {
                mItems.add(Long.valueOf(part));
            } else {
                mItems.add(part.toLowerCase());
            }
        }
    }

    /**
     * Returns exactly -1, 0 or 1.
     */
    @Override
    public int compareTo(DefaultArtifactVersion other) {
        // The shorter list is padded with 0 by item(). So 1.0 vs 1.0.0 ends 0 vs 0, equal, while
        // 2.0-beta vs 2.0 ends "beta" vs 0, giving -1.
        int size = Math.max(mItems.size(), other.mItems.size());
        for (int i = 0; i < size; i++) {
            int result = compareItems(item(i), other.item(i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private Object item(int index) {
        return index < mItems.size() ? mItems.get(index) : Long.valueOf(0);
    }

    private static int compareItems(Object first, Object second) {
        int result;
        if (first instanceof Long && second instanceof Long) {
            result = ((Long) first).compareTo((Long) second);
        } else if (first instanceof Long) {
            // A number ranks above text in the same position.
            result = 1;
        } else if (second instanceof Long) {
            result = -1;
        } else {
            // Text parts compare lexicographically after lower-casing, so "alpha" is below "beta".
            result = ((String) first).compareTo((String) second);
        }
        return Integer.signum(result);
    }

    @Override
    public String toString() {
        return mVersion;
    }
}
