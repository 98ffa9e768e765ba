package contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * ActivityResultContracts.CreateDocument with a MIME type: the system file picker creates a
 * document of that type under the suggested name and answers its Uri (null when cancelled).
 */
public final class CreateFileContract extends ActivityResultContracts.CreateDocument {
    private final String mimeType;

    public CreateFileContract(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public Intent createIntent(Context context, String input) {
        return super.createIntent(context, input).setType(mimeType);
    }
}
