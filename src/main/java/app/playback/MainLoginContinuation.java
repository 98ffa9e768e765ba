/*
 * The suspension frame for MainActivity.resolveCurrentLocation. On resume it stores the result,
 * sets the top bit of label, and re-enters that function with false and this frame.
 */
package app.playback;

import cn.alravio.chenhua.MainActivity;

public final class MainLoginContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public boolean savedFlag;
    public Object result;
    public int label;
    public final MainActivity activity;

    public MainLoginContinuation(MainActivity mainActivity, kotlin.coroutines.jvm.internal.ContinuationImpl baseContinuation) {
        super(baseContinuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MainActivity.resolveCurrentLocation(this.activity, false, this);
    }
}
