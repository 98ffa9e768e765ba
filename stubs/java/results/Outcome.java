// Stand-in for an Alipay SDK internal (not served here): the result ActionRunnable case 3 queues.
package results;

public abstract class Outcome {
}
