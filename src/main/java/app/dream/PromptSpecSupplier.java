/*
 * Action that loads one of two prompt-spec JSON assets through the given AssetJsonLoader: kind 0
 * loads the common spec and any other kind loads the dream spec.
 */
package app.dream;

import functions.Action;

public final class PromptSpecSupplier implements Action {
   public final int kind;
   public final AssetJsonLoader loader;

   public PromptSpecSupplier(AssetJsonLoader loader, int kind) {
      this.kind = kind;
      this.loader = loader;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch(this.kind) {
      case 0:
         result = this.loader.loadAssetJson("promptspec/common.json");
         break;
      // Any kind other than 0, not only 1, ends up here.
      default:
         result = this.loader.loadAssetJson("promptspec/dream.json");
      }

      return result;
   }
}
