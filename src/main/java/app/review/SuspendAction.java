/*
 * Packs several coroutine bodies into one SuspendLambda subclass selected by id. create builds a
 * fresh instance for a run, invoke creates one and calls its invokeSuspend, and invokeSuspend does
 * the work for that id. The bodies clear share card caches, run a deferred function into a Result,
 * fetch a commerce order for three different activities, read a last known location, or start a
 * payment through PayTask. None of them suspends, so every call inside runs synchronously on
 * whatever thread executes the coroutine.
 */
package app.review;

import android.app.Activity;
import android.location.LocationManager;

import app.dream.support.DreamUtils;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import app.coroutines.SuspendLambda;
import app.data.CommerceRepository;
import kotlin.jvm.functions.Function2;
import app.lang.Artwork;
import app.tuple.Failure;
import app.tuple.Result;
import kotlin.Unit;
import app.util.MoreUtils;
import app.work.DeferredCall;

import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.CommerceOrderDetailActivity;
import cn.alravio.chenhua.CommercePaymentStatusActivity;

import commerce.CommerceApi;
import commerce.CommerceOrderSummary;

import com.alipay.sdk.app.PayTask;

public final class SuspendAction extends SuspendLambda implements Function2 {
    /**
     * Chooses the branch in create, invoke and invokeSuspend, and is passed on unchanged to every
     * instance that create builds.
     */
    public final int id;
    /**
     * Fixed input for the body. Depending on id it is a presenter, a deferred call, an order
     * summary, an order id, a wrapped summary, a provider name or a payment order string.
     */
    public final Object argument;
    /**
     * Not final because create assigns it after construction for ids 0 and 1, storing the
     * coroutine scope there. For higher ids it holds the object the body acts on.
     */
    public Object subject;

    public SuspendAction(Object subject, Object argument, Continuation continuation, int id) {
        super(2, continuation);
        this.id = id;
        this.subject = subject;
        this.argument = argument;
    }

    /**
     * Leaves subject null; create uses this constructor only for ids 0 and 1 and then fills
     * subject in.
     */
    public SuspendAction(Object argument, Continuation continuation, int id) {
        super(2, continuation);
        this.id = id;
        this.argument = argument;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        Object argument = this.argument;
        switch (this.id) {
            case 0: {
                SuspendAction action = new SuspendAction((ShareCardPresenter) argument, continuation, 0);
                action.subject = value;
                return action;
            }
            case 1: {
                SuspendAction action = new SuspendAction((DeferredCall) argument, continuation, 1);
                action.subject = value;
                return action;
            }
            case 2:
                return new SuspendAction((CommerceOrderDetailActivity) this.subject, (CommerceOrderSummary) argument, continuation, 2);
            case 3:
                return new SuspendAction((CommerceBaseActivity) this.subject, (String) argument, continuation, 3);
            case 4:
                return new SuspendAction((CommercePaymentStatusActivity) this.subject, (Artwork) argument, continuation, 4);
            case 5:
                return new SuspendAction((LocationManager) this.subject, (String) argument, continuation, 5);
            default:
                // Any id above 5 is rebuilt here with id 6.
                return new SuspendAction((Activity) this.subject, (String) argument, continuation, 6);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation completion = (Continuation) continuation;
        switch (this.id) {
            case 0:
                ((SuspendAction) create(completion, coroutineScope)).invokeSuspend(unit);
                return unit;
            case 1:
                return ((SuspendAction) create(completion, coroutineScope)).invokeSuspend(unit);
            case 2:
                return ((SuspendAction) create(completion, coroutineScope)).invokeSuspend(unit);
            case 3:
                return ((SuspendAction) create(completion, coroutineScope)).invokeSuspend(unit);
            case 4:
                return ((SuspendAction) create(completion, coroutineScope)).invokeSuspend(unit);
            case 5:
                return ((SuspendAction) create(completion, coroutineScope)).invokeSuspend(unit);
            default:
                return ((SuspendAction) create(completion, coroutineScope)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object argument = this.argument;
        switch (this.id) {
            case 0: {
                // Every branch calls this with the value the coroutine was resumed with, before it
                // does any of its own work.
                DreamUtils.rethrowWrapped(result);
                ShareCardPresenter shareCardPresenter = (ShareCardPresenter) argument;
                // Any Throwable from the cleanup is swallowed, so this body completes with Unit
                // even if clearing fails.
                try {
                    MoreUtils.cleanupShareCards(shareCardPresenter.audioCacheStore, null, 31);
                } catch (Throwable ignored) {
                }
                return Unit.INSTANCE;
            }
            case 1: {
                DreamUtils.rethrowWrapped(result);
                DeferredCall call = (DeferredCall) argument;
                Object outcome;
                // Any Throwable from the block, including an Error, is wrapped in a Failure
                // instead of propagating. The caller therefore always gets a Result holding either
                // the block's return value or that Failure.
                try {
                    outcome = call.block.apply(call.input);
                } catch (Throwable e) {
                    outcome = new Failure(e);
                }
                return new Result(outcome);
            }
            case 2: {
                DreamUtils.rethrowWrapped(result);
                CommerceRepository repository = ((CommerceOrderDetailActivity) this.subject).getRepository();
                String orderId = ((CommerceOrderSummary) argument).id;
                // Cases 2 to 4 all fetch with loadCloudSession(true). They differ only in which
                // activity supplies the repository and where the order id comes from.
                return repository.api.fetchOrder(repository.auth.loadCloudSession(true), orderId);
            }
            case 3: {
                DreamUtils.rethrowWrapped(result);
                CommerceRepository repository = ((CommerceBaseActivity) this.subject).getRepository();
                String orderId = (String) argument;
                return repository.api.fetchOrder(repository.auth.loadCloudSession(true), orderId);
            }
            case 4: {
                DreamUtils.rethrowWrapped(result);
                CommerceRepository repository = ((CommercePaymentStatusActivity) this.subject).getRepository();
                // Here argument is an Artwork whose value must be a CommerceOrderSummary; any
                // other value fails the cast.
                String orderId = ((CommerceOrderSummary) ((Artwork) argument).value).id;
                return repository.api.fetchOrder(repository.auth.loadCloudSession(true), orderId);
            }
            case 5:
                DreamUtils.rethrowWrapped(result);
                // getLastKnownLocation returns null when the provider has no last fix, so callers
                // must handle null. It throws SecurityException when the location permission is
                // not granted.
                return ((LocationManager) this.subject).getLastKnownLocation((String) argument);
            default:
                DreamUtils.rethrowWrapped(result);
                // payV2 blocks until the payment flow ends and returns the SDK's result map. The
                // second argument is passed as true as given.
                return new PayTask((Activity) this.subject).payV2((String) argument, true);
        }
    }
}
