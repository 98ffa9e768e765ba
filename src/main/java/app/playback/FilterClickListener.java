/*
 * Click handler for one filter option: it asks onSelected whether its value should become the
 * current choice, stores the value or null in the holder, and then has PreparationHelper rebind
 * the preview states from that same holder, the items and the selection.
 */
package app.playback;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;

public final class FilterClickListener implements View.OnClickListener {
    public final Function1 onSelected;
    public final int value;
    public final Ref.ObjectRef holder;
    public final Function1 onChanged;
    public final List items;
    public final ArrayList selectedItems;
    public final Function1 onApply;

    public FilterClickListener(Function1 onSelected, int value, Ref.ObjectRef holder, Function1 onChanged, List items, ArrayList selectedItems, Function1 onApply) {
        this.onSelected = onSelected;
        this.value = value;
        this.holder = holder;
        this.onChanged = onChanged;
        this.items = items;
        this.selectedItems = selectedItems;
        this.onApply = onApply;
    }

    @Override
    public final void onClick(View view) {
        Integer fallback;
        // onSelected must return a Boolean; a false result sets the choice to null rather than
        // leaving the previous one in place.
        if (((Boolean) onSelected.invoke(Integer.valueOf(value))).booleanValue()) {
            fallback = value;
        } else {
            fallback = null;
        }
        holder.element = fallback;
        PreparationHelper.bindPreviewStates(this.onChanged, this.holder, this.items, this.selectedItems, this.onApply);
    }
}
