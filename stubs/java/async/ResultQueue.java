// Stand-in for an Alipay SDK internal (not served here): the queue ActionRunnable case 3 offers a
// result to. Only the member called.
package async;

import results.Outcome;

public interface ResultQueue {
    boolean offer(Outcome outcome);
}
