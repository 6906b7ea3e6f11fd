/*
 * Three note kinds, each holding the lowercase string that ArchiveDay, ArchiveMonth and DayNote
 * compare their note against.
 */
package pl.fenrolix.net.enums;

public enum DayNoteType {
    FENROLIX("fenrolix"), SADDIE("saddie"), NEUTRAL("neutral");

    private String mName;

    private DayNoteType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
