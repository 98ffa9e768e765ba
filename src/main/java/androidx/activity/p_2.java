/*
 * Produces one of four values on invoke, chosen by the mode fixed at construction. The values are:
 * reporting the activity as fully drawn, pairing that report with the activity's k_3 state in a
 * b0_2, creating and registering a back-invocation callback, or fetching the internal
 * SavedStateHandlesVM from the owner's store. Mode 1 builds a mode-0 instance of this class, and
 * mode 2 may post registration to q_2 on the main thread.
 */
package androidx.activity;

import kotlin.jvm.internal.Intrinsics;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.h_2;
import androidx.lifecycle.i0_2;
import androidx.lifecycle.n0_2;
import androidx.lifecycle.o0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import extras.EmptyExtras;
import extras.ExtrasBundle;
import extras.Initializer;
import factory.InitializerFactory;
import functions.Action;
import host.HostActivity;
import lang.ChainLink;
import lang.ClassReflector;
import outcome.Done;

public final class p_2 extends ChainLink implements Action {
    public final int b;
    public final o0_2 c;

    /**
     * Modes 0 to 2 cast owner to HostActivity, so they need a HostActivity; any other mode builds
     * the view model from the store and extras of whatever owner it is given.
     */
    public p_2(o0_2 owner, int mode) {
        super(0);
        this.b = mode;
        this.c = owner;
    }

    @Override
    public final Object invoke() {
        int mode = this.b;
        o0_2 owner = this.c;
        switch (mode) {
            case 0:
                ((HostActivity) owner).reportFullyDrawn();
                return Done.INSTANCE;
            case 1:
                HostActivity hostActivity = (HostActivity) owner;
                m_2 retryState = hostActivity.k_3;
                // The nested mode-0 instance calls reportFullyDrawn when invoked, so b0_2 gets
                // that report as its action.
                p_2 componentInitializer = new p_2(hostActivity, 0);
                return new b0_2(retryState, componentInitializer);
            case 2:
                final HostActivity hostActivity2 = (HostActivity) owner;
                f_2 backCallback = new f_2(hostActivity2, 1);
                l0_2 onBackInvokedCallback = new l0_2(backCallback);
                // Below API 33 the callback is created and returned but never registered. On 33
                // and later, registration runs on the main looper: from another thread it is
                // posted there as q_2 mode 0, which performs the same j_2 registration.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        Looper mainLooper = Looper.getMainLooper();
                        new Handler(mainLooper).post(new q_2(hostActivity2, 0, onBackInvokedCallback));
                    } else {
                        hostActivity2.a.a(new j_2(onBackInvokedCallback, hostActivity2));
                    }
                }
                return onBackInvokedCallback;
            default:
                ArrayList extras2 = new ArrayList();
                Class javaClass = ClassReflector.getKotlinClass(i0_2.class).getJavaClass();
                extras2.add(new Initializer(Objects.requireNonNull(javaClass)));
                Initializer[] initializers2 = (Initializer[]) extras2.toArray(new Initializer[0]);
                Initializer[] array2 = Arrays.copyOf(initializers2, initializers2.length);
                InitializerFactory factory2 = new InitializerFactory(array2);
                n0_2 viewModelStore = owner.d();
                // Creation extras come from the owner only when it implements h_2; otherwise the
                // empty extras are used.
                ExtrasBundle defaultCreationExtras = owner instanceof h_2 ? ((h_2) owner).c() : EmptyExtras.INSTANCE;
                androidx.emoji2.text.t_2 viewModelProvider = new androidx.emoji2.text.t_2(viewModelStore, factory2, defaultCreationExtras);
                // The view model is requested under a fixed string key with i0_2 as the class,
                // through a factory whose single initializer targets i0_2.
                i0_2 i0HandlesVM2 = (i0_2) viewModelProvider.i("androidx.lifecycle.internal.SavedStateHandlesVM", i0_2.class);
                return i0HandlesVM2;
        }
    }
}
