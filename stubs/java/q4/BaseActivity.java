// Stand-in for Material's CheckableGroup (the Material 1.6+ class that 1.4.0 lacks; 1.4.0's ChipGroup
// keeps its checked state itself). Only the members app.chip uses.
package q4;

import com.google.android.material.chip.Chip;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseActivity {
    public final Map<Integer, Chip> chipsById = new HashMap<>();
    public final Set<Integer> checkedIds = new HashSet<>();
    public boolean selectionRequired;

    public abstract boolean check(Chip chip);

    public abstract boolean uncheck(Chip chip, boolean selectionRequired);

    public abstract void notifyCheckedChanged();
}
