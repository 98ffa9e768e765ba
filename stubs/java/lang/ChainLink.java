// Stands in for kotlin-stdlib's Lambda base class under the name p_2 uses.
package lang;

import kotlin.jvm.internal.Lambda;

public abstract class ChainLink extends Lambda {
    public ChainLink(int arity) {
        super(arity);
    }
}
