/*
 * One dialog click handler whose behavior is chosen by kind. Kind 0 opens an email draft to
 * support with a localized subject and the payload text plus a describe-the-issue prompt, and
 * falls back to copying the text with a toast if no app handles it. Kind 1 copies the payload text
 * straight to the clipboard. Any other value starts an account session update on an
 * AccountSessionsActivity. The clicked button index is not used.
 */
package app.playback;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.dream.AccountSession;
import app.dream.CloudGatewayConfig;
import app.morning.MorningHub;
import cn.alravio.chenhua.AccountSessionsActivity;

import com.yixu.chenhua.R;

import app.text.StringUtils;

public final class SupportDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Context context;
    public final Object payload;

    public SupportDialogClickListener(Context context, Object payload, int kind) {

        this.kind = kind;
        this.context = context;
        this.payload = payload;

    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int idx) {
        // The payload must be a String for kinds 0 and 1 and an AccountSession otherwise, and in
        // the last case the context must be an AccountSessionsActivity; other pairings throw
        // ClassCastException.
        int mode = kind;
        Object str = payload;
        Context con = context;
        switch (mode) {
            case 0:
                String txt = (String) str;
                String subject = con.getString(R.string.commerce_support_subject);
                subject.getClass();
                String detailMsg = txt + "\n\n" + con.getString(R.string.commerce_support_describe_issue);
                // Uri.encode percent-encodes the subject and body so spaces, newlines and '&' stay
                // inside their query parameters.
                Uri email = Uri.parse("mailto:support@help.example?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(detailMsg));
                try {
                    Intent aim = new Intent("android.intent.action.SENDTO", email);
                    con.startActivity(aim);
                } catch (ActivityNotFoundException e) {
                    ClipboardManager cm = (ClipboardManager) con.getSystemService(ClipboardManager.class);
                    // The clipboard service may be absent; copying is then skipped, but the toast
                    // still shows.
                    if (cm != null) {
                        ClipData clip = ClipData.newPlainText(con.getString(R.string.commerce_contact_support), txt);
                        cm.setPrimaryClip(clip);
                    }
                    Toast.makeText(con, R.string.commerce_support_copied, Toast.LENGTH_LONG).show();
                }
                return;

            case 1:
                String txtCopy = (String) str;
                ClipboardManager cm = (ClipboardManager) con.getSystemService(ClipboardManager.class);
                if (cm != null) {
                    ClipData clip = ClipData.newPlainText(con.getString(R.string.commerce_contact_support), txtCopy);
                    cm.setPrimaryClip(clip);
                }
                Toast.makeText(con, R.string.commerce_support_copied, Toast.LENGTH_LONG).show();
                return;

            default:
                AccountSessionsActivity act = (AccountSessionsActivity) con;
                AccountSession session = (AccountSession) str;
                String sid = session.id;
                MorningHub repository = act.gatewayStore;
                // gatewayStore must be set before this click; throwUninitialized raises the error,
                // and the branch never continues past this point.
                if (repository == null) {
                    StringUtils.throwUninitialized("gatewayStore");
                    throw null;
                }
                CloudGatewayConfig config = repository.loadCloudSession(false);
                // The loading indicator appears before the coroutine starts, and the launched job
                // is kept in the activity's sessionJob.
                act.showLoading(R.string.account_sessions_updating);
                act.sessionJob = app.coroutines.CoroutineLauncher.launch(act.scope, null, new PaymentStatusCoroutine(act, config, sid, null), 3);
        }
    }
}
