/*
 * Handles a row pick by looking up the item at the picked index and passing its entitlement or
 * commerce binding to the holder's refreshPlanState, together with a callback to run afterwards.
 * Kind 0 treats items as ThemeOption and uses DispatchAction. Kind 1 treats them as VoicePreset,
 * and any other kind as BgmEntry; both use SessionActionCallback carrying the index.
 */
package app.ui.actions;

import java.util.List;

import app.briefing.DispatchAction;

import app.net.RequestExecutor;

import app.theme.ThemeOption;

import app.voice.BgmEntry;
import app.voice.VoicePreset;

import kotlin.Unit;

import functions.Mapper;

/**
 * 列表项被选中后，先校验权益再执行对应的切换操作。
 */
public final class ListItemSelectHandler implements Mapper {
    public final int kind;
    public final RequestExecutor holder;
    public final List items;

    /**
     * Fixes kind 0, the theme sheet's handler.
     */
    public ListItemSelectHandler(List items, RequestExecutor holder) {
        kind = 0;
        this.items = items;
        this.holder = holder;
    }

    public ListItemSelectHandler(RequestExecutor holder, List list, int i) {
        this.kind = i;
        this.holder = holder;
        this.items = list;
    }

    @Override
    public final Object invoke(Object i) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        final List items = this.items;
        final RequestExecutor exec = holder;
        // obj must be an Integer within the bounds of items.
        int index = ((Integer)i).intValue();
        switch (kind) {
            case 0:
                ThemeOption item = (ThemeOption)items.get(index);

                DispatchAction entry2 = new DispatchAction(exec, 1, item);
                exec.refreshPlanState(item.entitlement, entry2);

                return unit;
            case 1:
                exec.refreshPlanState(((VoicePreset)items.get(index)).commerceBinding, new SessionActionCallback(exec, index, 0));
                return unit;
            default:
                exec.refreshPlanState(((BgmEntry)items.get(index)).commerceBinding, new SessionActionCallback(exec, index, 1));
                return unit;
        }

    }

}
