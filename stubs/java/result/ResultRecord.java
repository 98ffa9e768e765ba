// Stands in for ActivityResultRegistry's CallbackAndContract (private in activity 1.2.4): only
// the member n_2 reads.
package result;

import androidx.activity.result.ActivityResultCallback;

public abstract class ResultRecord {
    public ActivityResultCallback callback;
}
