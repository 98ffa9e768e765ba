// Stand-in for androidx.core.graphics.PathParser.PathDataNode, whose constructor core 1.6.0 keeps
// package-private: one path command letter and its values. applyTo draws through the real PathParser.
package graphics;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

public final class DefaultProvider {
    public final char type;
    public final float[] values;

    public DefaultProvider(char type, float[] values) {
        this.type = type;
        this.values = values;
    }

    /** Appends the commands to path, as PathDataNode.nodesToPath does. */
    public static void applyTo(DefaultProvider[] nodes, Path path) {
        StringBuilder data = new StringBuilder();
        for (DefaultProvider node : nodes) {
            data.append(node.type);
            for (float value : node.values) {
                data.append(value).append(' ');
            }
        }
        PathParser.PathDataNode.nodesToPath(PathParser.createNodesFromPathData(data.toString()), path);
    }
}
