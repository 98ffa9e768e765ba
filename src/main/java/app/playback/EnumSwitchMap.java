/*
 * Static table mapping DreamSessionStatus ordinals to 1-based case numbers for a switch; ordinals
 * never assigned stay 0.
 */
package app.playback;

import app.dream.session.DreamSessionStatus;

public abstract class EnumSwitchMap {
    // 枚举序号到 switch 分支编号的映射
    public static final int[] $SwitchMap$state$Kind;

    static {
        // Length follows the enum's value count; an index beyond it throws
        // ArrayIndexOutOfBoundsException, which the catch blocks do not handle.
        int[] map = new int[DreamSessionStatus.values().length];
        try {
            map[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[5] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[6] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[0] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[1] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$state$Kind = map;
    }
}
