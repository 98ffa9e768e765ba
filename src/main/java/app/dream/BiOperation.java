/*
 * Two-argument callback whose behaviour is fixed by the kind given at construction. Kind 0 creates
 * a hard link, kind 1 is a fold step joining context elements into a comma-separated string, and
 * any other kind adds one coroutine context element to a context, keeping any interceptor
 * outermost. Every branch null-checks both arguments first, and any throwable, checked or not,
 * leaves invoke unwrapped through sneakyThrow.
 */
package app.dream;

import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.ContinuationInterceptor;
import functions.CoroutineBody;
import kotlin.Unit;

import java.nio.file.Files;
import java.nio.file.Path;

public final class BiOperation implements CoroutineBody {
  public final int kind;

  public BiOperation(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object source, Object target) {
    try {
      switch (this.kind) {
        case 0:
          Path source1 = (Path) source;
          Path target1 = (Path) target;
          // The getClass calls act as null checks that throw NullPointerException before any work
          // is done.
          source1.getClass();
          target1.getClass();
          // Creates source1 as a new hard link to the existing file target1; an IOException, for
          // example when source1 already exists, is rethrown as is.
          Files.createLink(source1, target1);
          return Unit.INSTANCE;
        case 1:
          String acc = (String) source;
          Element element2 = (Element) target;
          acc.getClass();
          element2.getClass();
          // The first element yields only its own text, and later ones are appended after ", ";
          // for example "" with A gives "A", then "A" with B gives "A, B".
          if (acc.length() == 0) {
            return element2.toString();
          }
          return acc + ", " + element2;
        default:
          CoroutineContext context = (CoroutineContext) source;
          Element element = (Element) target;
          CoroutineContext result = element;
          context.getClass();
          element.getClass();
          // Removing the element's key first means an element with the same key is replaced, not
          // duplicated.
          CoroutineContext removed = context.minusKey(element.getKey());
          EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
          // If nothing else remains, the result is the element on its own.
          if (removed != empty) {
            ContinuationInterceptor.Key continuationKey = ContinuationInterceptor.Key;
            ContinuationInterceptor interceptor = (ContinuationInterceptor) removed.get(continuationKey);
            if (interceptor == null) {
              result = new CombinedContext(removed, element);
            } else {
              // Keep the interceptor last so it is found quickly
              CoroutineContext minusKey = removed.minusKey(continuationKey);
              if (minusKey == empty) {
                result = new CombinedContext(element, interceptor);
              } else {
                // For example a context [X, I] plus E becomes ((X, E), I), so the interceptor
                // stays outermost.
                result = new CombinedContext(new CombinedContext(minusKey, element), interceptor);
              }
            }
          }
          return result;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
