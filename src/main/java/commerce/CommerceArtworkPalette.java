/*
 * Value type for six int palette slots, two background ends plus primary, secondary, accent and
 * ink, with equality over all six.
 */
package commerce;

import androidx.activity.SharedSteps;

/**
 * equals compares all six ints, and hashCode folds them with a 31 multiplier starting from
 * backgroundStart. toString lists them by name, with SharedSteps.appendInt adding ink and the
 * closing parenthesis.
 */
public final class CommerceArtworkPalette{public final int backgroundStart;public final int backgroundEnd;public final int primary;public final int secondary;public final int accent;public final int ink;public CommerceArtworkPalette(int backgroundStart,int backgroundEnd,int primary,int secondary,int accent,int ink){this.backgroundStart=backgroundStart;this.backgroundEnd=backgroundEnd;this.primary=primary;this.secondary=secondary;this.accent=accent;this.ink=ink;}@Override public boolean equals(Object o){if(this==o)return true;if(!(o instanceof CommerceArtworkPalette))return false;CommerceArtworkPalette p=(CommerceArtworkPalette)o;return backgroundStart==p.backgroundStart&&backgroundEnd==p.backgroundEnd&&primary==p.primary&&secondary==p.secondary&&accent==p.accent&&ink==p.ink;}@Override public int hashCode(){int r=Integer.hashCode(backgroundStart);r=31*r+Integer.hashCode(backgroundEnd);r=31*r+Integer.hashCode(primary);r=31*r+Integer.hashCode(secondary);r=31*r+Integer.hashCode(accent);r=31*r+Integer.hashCode(ink);return r;}@Override public String toString(){return SharedSteps.appendInt(new StringBuilder("CommerceArtworkPalette(backgroundStart=").append(backgroundStart).append(", backgroundEnd=").append(backgroundEnd).append(", primary=").append(primary).append(", secondary=").append(secondary).append(", accent=").append(accent).append(", ink="),ink,')');}}
