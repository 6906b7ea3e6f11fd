/*
 * Ten measurement kinds, each carrying its lowercase snake_case string; getName returns that
 * string, so renaming a constant leaves it unchanged while editing the string changes what getName
 * yields.
 */
package pl.fenrolix.net.enums;

public enum MeasurementType {

    ARM("arm"), FAT_FOLD_ARM_THORAX("fat_fold_arm_thorax"), FAT_FOLD_LOINS("fat_fold_loins"),
    FAT_FOLD_THIGH("fat_fold_thigh"), HEIGHT("height"), LOINS("loins"), THIGH("thigh"),
    THORAX("thorax"), WAIST("waist"), WEIGHT("weight");

    private String mName;

    private MeasurementType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

}
