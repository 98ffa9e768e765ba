package crypto;

/** The state of an RC4 stream (CommonUtils.rc4Transform): the 256-entry box as int[] and the two indices. */
public final class Rc4State {
    public Object state;
    public int x;
    public int y;
}
