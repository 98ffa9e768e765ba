package app.playback;

import cn.alravio.chenhua.MainActivity;

/**
 * Holds the suspended state of resolveCurrentLocation: saved flag, last result and label.
 */
public final class MainLoginContinuation extends async.BaseContinuation {

    public boolean savedFlag;
    public Object result;
    public int label;
    public final MainActivity activity;

    public MainLoginContinuation(MainActivity mainActivity, async.BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.activity = mainActivity;
    }

    @Override // async.BaseContinuation
    public final Object resumeWithResult(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering with this continuation. The lower bits of
        // label are kept.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.resolveCurrentLocation(this.activity, false, this);
    }
}
