/*
 * Zero-argument callback whose caseId picks the job when invoked: case 1 shows a fixed short toast
 * on the host's activity, and every other id closes the media preview on the MainActivity held by
 * the host's privacy controller. Each branch returns Unit.
 */
package app.briefing;

import android.widget.Toast;

import cn.alravio.chenhua.MainActivity;

import androidx.emoji2.text.t_2;

import kotlin.Unit;

import functions.Action;

import app.playback.MainPrivacyController;

public final class RoutineAction implements Action {
    public final int caseId;
    public final t_2 host;

    public RoutineAction(t_2 host, int caseId) {
        this.caseId = caseId;
        this.host = host;
    }

    @Override // functions.Action
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        t_2 host = this.host;
        switch (this.caseId) {
            case 0:
                MainActivity mainActivity = ((MainPrivacyController) host.d).activity;
                int i = MainActivity.DEFAULT_STATE;
                mainActivity.closeMediaPreview();
                return unit;
            case 1:
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText((MainActivity) host.b, "正在下载背景音乐", 0).show();
                return unit;
            // Any id other than 0 and 1 lands here and does exactly what case 0 does.
            default:
                MainActivity mainActivity2 = ((MainPrivacyController) host.d).activity;
                int i2 = MainActivity.DEFAULT_STATE;
                mainActivity2.closeMediaPreview();
                return unit;
        }
    }
}
