/*
 * Keeps payment adapters in a map keyed by provider name and checks them at construction. The keys
 * must be distinct and among platform, alipay and wechat. When adapters exist,
 * AlipayPaymentVerifier.delimiters must be non-empty and lie within distributionChannels.
 * selectAdapters filters the capabilities' payment providers down to registered adapters that fit
 * the requested channel and all three checkout flags.
 */
package commerce;

import app.chunking.SetUtils;
import androidx.activity.e_2;
import kotlin.collections.builders.ListBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import app.text.StringUtils;
import app.chunking.MapUtils;
import app.chunking.ListUtils;

public final class PaymentProviderRegistry{
    public static final Set distributionChannels=CommerceKeywords.delimiters;
    public static final Set knownProviders=SetUtils.setOf(new String[]{"platform","alipay","wechat"});
    public final LinkedHashMap providers;

    public PaymentProviderRegistry(ListBuilder adapters){
        // Capacity comes from MapUtils.mapCapacity of the adapter count, never below 16.
        int x=MapUtils.mapCapacity(ListUtils.collectionSizeOrDefault(adapters));
        int locals=x<16?16:x;
        LinkedHashMap b=new LinkedHashMap<>(locals);
        ListIterator iterator=adapters.listIterator(0);
        while(true){
            ListIterator items=(ListIterator)iterator;
            if(!items.hasNext())break;
            Object o=items.next();
            ((AlipayPaymentVerifier)o).getClass();
            String key=StringUtils.trim("alipay").toString().toLowerCase(Locale.ROOT);
            b.put(key,o);
        }
        providers=b;
        // A key collision leaves the map smaller than the list, which is rejected as
        // duplicate_commerce_payment_provider; with every adapter under "alipay", two or more
        // adapters collide.
        if(providers.size()!=adapters.getSize()){
            e_2.throwIllegalArgument("duplicate_commerce_payment_provider");
            throw null;
        }
        Set keys=providers.keySet();
        // keySet is never null, so this only skips the loop for an empty map; each key must be one
        // of the three known providers.
        if(keys==null||!keys.isEmpty()){
            for(String key : (Set<String>)keys){
                if(!knownProviders.contains(key)){
                    e_2.throwIllegalArgument("invalid_commerce_payment_provider");
                    throw null;
                }
            }
        }
        if(!adapters.isEmpty()){
            ListIterator adapterIterator=adapters.listIterator(0);
            while(true){
                ListIterator items=(ListIterator)adapterIterator;
                if(!items.hasNext())return;
                ((AlipayPaymentVerifier)items.next()).getClass();
                // delimiters is a static set, so each pass checks the same channels: an empty set
                // breaks out and fails below, and any channel outside distributionChannels fails
                // at once.
                Set channels=AlipayPaymentVerifier.delimiters;
                // 没有任何分发渠道的适配器视为无效
                if(channels.isEmpty())break;
                if(channels.isEmpty())continue;
                for(String c : (Set<String>)channels){
                    if(!distributionChannels.contains(c)){
                        e_2.throwIllegalArgument("invalid_commerce_adapter_distribution_channel");
                        throw null;
                    }
                }
            }
            e_2.throwIllegalArgument("invalid_commerce_adapter_distribution_channel");
            throw null;
        }
    }

    /**
     * The channel and each provider name are trimmed and lower-cased, so surrounding spaces and
     * case never affect a match.
     */
    public final ArrayList selectAdapters(String channel,CommerceCapabilities capabilities){
        String d=StringUtils.trim(channel).toString().toLowerCase(Locale.ROOT);
        ArrayList paymentProviders=capabilities.paymentProviders;
        ArrayList candidates=new ArrayList<>();
        int size=paymentProviders.size();
        int i=0;
        int i1=0;
        while(i1<size){
            Object o=paymentProviders.get(i1);
            i1++;
            PaymentProviderCapabilities p=(PaymentProviderCapabilities)o;
            String key=StringUtils.trim(p.provider).toString().toLowerCase(Locale.ROOT);
            AlipayPaymentVerifier a=(AlipayPaymentVerifier)providers.get(key);
            // An adapter is kept only when it is registered for the provider, the normalized
            // channel is in AlipayPaymentVerifier.delimiters, and the provider reports
            // channelSupported, createCheckout and confirmPurchase all true.
            if(a!=null&&AlipayPaymentVerifier.delimiters.contains(d)&&p.channelSupported&&p.createCheckout&&p.confirmPurchase){
                AlipayPaymentVerifier.launcher.getClass();
            }else{
                a=null;
            }
            if(a!=null)candidates.add(a);
        }
        // 按提供方去重，保留先出现的适配器
        HashSet seen=new HashSet<>();
        ArrayList distinct=new ArrayList<>();
        int size1=candidates.size();
        while(i<size1){
            Object o=candidates.get(i);
            i++;
            ((AlipayPaymentVerifier)o).getClass();
            // The dedupe key is "alipay" for every adapter, so only the first candidate survives,
            // and an empty list stays empty.
            String key=StringUtils.trim("alipay").toString().toLowerCase(Locale.ROOT);
            if(seen.add(key))distinct.add(o);
        }
        return distinct;
    }

    /**
     * Walks every stored adapter and casts each to AlipayPaymentVerifier, so a value of another
     * type throws ClassCastException.
     */
    public final void validateAdapters(){
        Collection adapters=providers.values();
        if(adapters==null||!adapters.isEmpty()){
            Iterator iterator=adapters.iterator();
            while(iterator.hasNext()){
                ((AlipayPaymentVerifier)iterator.next()).getClass();
            }
        }
    }
}
