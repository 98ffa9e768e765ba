/*
 * Deferred callback that opens a given catalog product in a given catalog activity when invoked
 * and returns Kotlin's Unit as its function result. Kind 0, kind 1 and any other kind value all
 * make the same openProduct call.
 */
package app.playback;

import commerce.CommerceCatalogProduct;
import functions.Action;
import kotlin.Unit;
import cn.alravio.chenhua.CommerceCatalogActivity;

public final class CatalogRefreshAction implements Action {
   /**
    * Branch selector fixed at construction; it does not change which product or activity is used.
    */
   public final int kind;
   public final CommerceCatalogActivity activity;
   public final CommerceCatalogProduct catalogItem;

   public CatalogRefreshAction(CommerceCatalogActivity activity, CommerceCatalogProduct catalogItem, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.catalogItem = catalogItem;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      Unit unit = Unit.INSTANCE;
      CommerceCatalogProduct catalogItem = this.catalogItem;
      CommerceCatalogActivity activity = this.activity;
      switch (kind) {
         case 0: {
            int position = CommerceCatalogActivity.DEFAULT_POSITION;
            activity.openProduct(catalogItem);
            return unit;
         }
         case 1: {
            int position = CommerceCatalogActivity.DEFAULT_POSITION;
            activity.openProduct(catalogItem);
            return unit;
         }
         default: {
            int position = CommerceCatalogActivity.DEFAULT_POSITION;
            activity.openProduct(catalogItem);
            return unit;
         }
      }
   }
}
