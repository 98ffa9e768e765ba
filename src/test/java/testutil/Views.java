package testutil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds views in a tree the way a person reads the screen: by their text. */
public final class Views {
    private Views() {
    }

    public static <T extends View> T byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            @SuppressWarnings("unchecked") T found = (T) root;
            return found;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = byText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
