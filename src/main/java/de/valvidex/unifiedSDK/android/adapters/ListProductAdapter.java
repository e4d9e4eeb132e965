/*
 * Shows a list of product code strings as rows of a RecyclerView, either on a product chooser
 * screen or on a help screen, and passes a chosen code to EntryUnified_Activity.startNextProduct.
 * onCreateViewHolder inflates item_product. ProductViewHolder then looks up its views once,
 * applies the Config colors and, except on the help screen, attaches a tap handler.
 * onBindViewHolder sets the title, time, description, Lottie animations, background and visibility
 * of each row according to the product code, the row position and the screen string. When the
 * array holds exactly one code, binding that row starts the product at once, so the chooser is
 * skipped.
 */
package de.valvidex.unifiedSDK.android.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.sdk.util.Util_UtilUI;
import de.valvidex.unifiedSDK.android.Activities.EntryUnified_Activity;
import de.valvidex.unifiedSDK.android.Config;
import de.valvidex.unifiedSDK.android.R;
import de.valvidex.unifiedSDK.android.models.Models_OfficeHours;
import de.valvidex.unifiedSDK.android.models.Models_ProductInfo;
import de.valvidex.unifiedSDK.android.utils.Util_Strings;

import retrofit.Callback;

public class ListProductAdapter extends RecyclerView.Adapter<ListProductAdapter.ProductViewHolder> {
    /**
     * Product codes in display order. Index 0 is the preferred product and gets the highlighted
     * background and badge. The length drives getItemCount and the last-row divider check.
     */
    public String[] products;
    /**
     * Used for string lookups, and also cast to EntryUnified_Activity to start a product. Any
     * other Context type makes those casts throw ClassCastException.
     */
    public Context context;
    /**
     * Only "HELP" and "CHOOSER" are tested. Any other value gets the description and divider with
     * the arrow hidden, but keeps the background and the tap handler. ProductViewHolder reads this
     * field in its constructor, so it must be non-null before any holder is created.
     */
    public String screen;
    public Models_ProductInfo models_productInfo;
    /**
     * Final and set by both constructors; onCreateViewHolder inflates every row through it.
     */
    private final LayoutInflater layoutInflater;
    private Callback<Models_OfficeHours> productItemClickListener;

    public interface ProductItemClickListener {
        public void onProductItemClick(int position);
    }

    /**
     * Creates the inflater from the given context. The array is stored as passed, so later changes
     * to it show up on the next bind.
     */
    public ListProductAdapter(String[] prod, Context context, String screen) {
        models_productInfo = new Models_ProductInfo();
        layoutInflater = LayoutInflater.from(context);
        this.products = prod;
        this.context = context;
        this.screen = screen;
    }

    /**
     * Sets only the inflater and the model. products, context and screen stay null, so they must
     * be assigned before getItemCount, binding or holder creation run.
     */
    public ListProductAdapter(LayoutInflater layoutInflater) {
        models_productInfo = new Models_ProductInfo();
        this.layoutInflater = layoutInflater;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item root resolve its layout params
        // while RecyclerView attaches the view itself.
        View view = layoutInflater.inflate(R.layout.item_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, final int position) {
        String product = products[position];

        // Skipping products chooser.
        if (products.length == 1) {
            // With one code, binding the only row calls startNextProduct with that same literal,
            // and no title or animation is set. A code not listed here starts nothing and leaves
            // the row blank. Each bind of this row, including a rebind, makes the call again.
            if (product.equals("AI")) {
                ((EntryUnified_Activity) context).startNextProduct("AI");
            } else if (product.equals("VI_ESIGNING")) {
                ((EntryUnified_Activity) context).startNextProduct("VI_ESIGNING");
            } else if (product.equals("VI")) {
                ((EntryUnified_Activity) context).startNextProduct("VI");
            } else if (product.equals("EID")) {
                ((EntryUnified_Activity) context).startNextProduct("EID");
            } else if (product.equals("EID_ESIGNING")) {
                ((EntryUnified_Activity) context).startNextProduct("EID_ESIGNING");
            } else if (product.equals("AI_QES_BANKTRANSFER")) {
                ((EntryUnified_Activity) context).startNextProduct("AI_QES_BANKTRANSFER");
            } else if (product.equals("AI_AML")) {
                ((EntryUnified_Activity) context).startNextProduct("AI_AML");
            } else if (product.equals("AI_AML_BANKTRANSFER")) {
                ((EntryUnified_Activity) context).startNextProduct("AI_AML_BANKTRANSFER");
            } else if (product.equals("AI_QES")) {
                ((EntryUnified_Activity) context).startNextProduct("AI_QES");
            }
        } else {

            // Prefered product item color
            if (position == 0) {
                // The favorite background is a layer list whose item_corner layer is tinted with
                // the preferred color. The casts require that resource to be a LayerDrawable with
                // a GradientDrawable at item_corner.
                holder.chooser_background_product.setBackgroundResource(R.drawable.background_chooser_page_favorite);
                LayerDrawable shape = (LayerDrawable) holder.chooser_background_product.getBackground();
                GradientDrawable shapeCorner = (GradientDrawable) shape.findDrawableByLayerId(R.id.item_corner);
                shapeCorner.setTint(Config.CHOOSER_PAGE_PREFERED_PRODUCT_BACKGROUND_COLOR);
                holder.productPrefered.setVisibility(View.VISIBLE);
                holder.productPrefered.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.prefered.product", Util_Strings.LOCAL_KEY_UNIFIED_PREFERED_PRODUCT));
            } else {
                // Holders are recycled, so a holder that once showed position 0 must get the plain
                // background back and the badge hidden here.
                holder.chooser_background_product.setBackgroundResource(R.drawable.background_chooser_page_product);
                holder.productPrefered.setVisibility(View.GONE);
            }


            // Show product in help page
            if (screen.equals("HELP")){
                // Resource 0 removes the background completely and overrides whichever background
                // was chosen above.
                holder.chooser_background_product.setBackgroundResource(0);
            }


            // UI buttons for products
            if (screen.equals("CHOOSER")) {
                // Chooser rows are compact: the arrow is shown as the tap cue and there is no
                // description or divider.
                holder.productDesc.setVisibility(View.GONE);
                holder.productArrow.setVisibility(View.VISIBLE);
                holder.productDivider.setVisibility(View.GONE);
            } else {
                holder.productDesc.setVisibility(View.VISIBLE);
                holder.productArrow.setVisibility(View.GONE);
                holder.productDivider.setVisibility(View.VISIBLE);
                // The last row drops its divider. For example, with 3 products, position 2 gives
                // 2+1 == 3.
                if (position+1 == products.length) {
                    holder.productDivider.setVisibility(View.GONE);
                }
            }


            // Autoident
            if (product.equals("AI") || product.equals("AI_AML") || product.equals("AI_QES")) {
                // AI, AI_AML and AI_QES share these texts and this animation. Each text comes from
                // getStringWithDefault with a key and a default from Util_Strings. Matching is
                // exact, so the bank-transfer codes do not land here.
                holder.productTitle.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.ai.photo.title", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_AI_PHOTO_TITLE));
                holder.productTime.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.ai.photo.time", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_AI_PHOTO_TIME));
                holder.productAnimation.setAnimation("animate_selfie_hand.json");
                // The animation color is applied to the layer named "Primary" in the product
                // animation and to "Fill 1" in the arrow animation.
                Util_UtilUI.setColorLottieAnimation(Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR, holder.productAnimation, "Primary");
                holder.productAnimation.playAnimation();
                holder.productArrow.setAnimation("static_right_arrow_small.json");
                Util_UtilUI.setColorLottieAnimation(Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR, holder.productArrow, "Fill 1");
                holder.productDesc.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.help.ai.photo", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_HELP_AI_PHOTO_DESC));
                if (screen.equals("HELP")){
                    holder.chooser_background_product.setBackgroundResource(0);
                }
            }

            // VI
            if (product.equals("VI") || product.equals("VI_ESIGNING")) {
                // VI and VI_ESIGNING share this content. Here the animation starts playing before
                // the color is applied, while the other blocks apply the color first.
                holder.productTitle.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.vi.title", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_VI_TITLE));
                holder.productTime.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.vi.time", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_VI_TIME));
                holder.productAnimation.setAnimation("animate_vid.json");
                holder.productAnimation.playAnimation();
                Util_UtilUI.setColorLottieAnimation(Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR, holder.productAnimation, "Primary");
                holder.productArrow.setAnimation("static_right_arrow_small.json");
                Util_UtilUI.setColorLottieAnimation(Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR, holder.productArrow, "Fill 1");
                holder.productDesc.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.help.vi", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_HELP_VI_DESC));
                if (screen.equals("HELP")){
                    holder.chooser_background_product.setBackgroundResource(0);
                }
            }

            // EID
            if (product.equals("EID") || product.equals("EID_ESIGNING")) {
                // EID and EID_ESIGNING share this content; only the key and animation file differ
                // from the other blocks.
                holder.productTitle.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.eid.title", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_EID_TITLE));
                holder.productTime.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.eid.time", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_EID_TIME));
                holder.productAnimation.setAnimation("animate_eid.json");
                Util_UtilUI.setColorLottieAnimation(Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR, holder.productAnimation, "Primary");
                holder.productAnimation.playAnimation();
                holder.productArrow.setAnimation("static_right_arrow_small.json");
                Util_UtilUI.setColorLottieAnimation(Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR, holder.productArrow, "Fill 1");
                holder.productDesc.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.help.eid", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_HELP_EID_DESC));
                if (screen.equals("HELP")){
                    holder.chooser_background_product.setBackgroundResource(0);
                }
            }

            // Autoident bank transfer
            if (product.equals("AI_QES_BANKTRANSFER") || product.equals("AI_AML_BANKTRANSFER")) {
                // AI_QES_BANKTRANSFER and AI_AML_BANKTRANSFER share the bank-transfer texts and
                // animation. A code that matches none of the four blocks keeps whatever text and
                // animation the recycled holder last showed.
                holder.productTitle.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.ai.bank.title", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_AI_BANK_TRANSFER_TITLE));
                holder.productTime.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.chooser.ai.bank.time", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_AI_BANK_TRANSFER_TIME));
                holder.productAnimation.setAnimation("animate_bankid.json");
                Util_UtilUI.setColorLottieAnimation(Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR, holder.productAnimation, "Primary");
                holder.productAnimation.playAnimation();
                holder.productArrow.setAnimation("static_right_arrow_small.json");
                Util_UtilUI.setColorLottieAnimation(Config.CHOOSER_PAGE_ANIMATION_PRODUCT_COLOR, holder.productArrow, "Fill 1");
                holder.productDesc.setText(Util_Strings.getStringWithDefault(context, "js.mobile.unified.help.ai.bank", Util_Strings.LOCAL_KEY_UNIFIED_CHOOSER_HELP_AI_BANK_DESC));
                if (screen.equals("HELP")){
                    holder.chooser_background_product.setBackgroundResource(0);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty array shows no rows and starts nothing, because the auto-start branch needs
        // exactly one entry.
        return products.length;
    }


    /**
     * An inner class, so it can read the adapter's products, context and screen.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        LinearLayout chooser_background_product;
        TextView productTitle, productPrefered, productTime, productDesc;
        LottieAnimationView productAnimation, productArrow;
        View productDivider;

        public ProductViewHolder(View itemView) {
            super(itemView);
            chooser_background_product = itemView.findViewById(R.id.chooser_background_product);
            productTitle = itemView.findViewById(R.id.chooser_product_title);
            productPrefered = itemView.findViewById(R.id.chooser_prefered_product);
            productTime = itemView.findViewById(R.id.chooser_product_time);
            productAnimation = itemView.findViewById(R.id.productAnimation);
            productArrow = itemView.findViewById(R.id.arrow_chooser_prodcut);
            productDesc = itemView.findViewById(R.id.chooser_product_desc);
            productDivider = itemView.findViewById(R.id.productDivider);


            // Tints the preferred badge background once per holder with the same color as the
            // favorite row's corner layer.
            Drawable unwrappedProduct = DrawableCompat.wrap(productPrefered.getBackground());
            DrawableCompat.setTint(unwrappedProduct, Config.CHOOSER_PAGE_PREFERED_PRODUCT_BACKGROUND_COLOR);

            // Set color
            productDivider.setBackgroundColor(Config.CHOOSER_PAGE_DIVIDER_PRODUCT_COLOR);
            // All colors come from Config when the holder is created, so a Config change only
            // affects holders created afterwards.
            productTitle.setTextColor(Config.CHOOSER_PAGE_TITLE_PRODUCT_COLOR);
            productPrefered.setTextColor(Config.CHOOSER_PAGE_PREFERED_PRODUCT_TEXT_COLOR);
            productTime.setTextColor(Config.CHOOSER_PAGE_TIME_RODUCT_COLOR);
            productDesc.setTextColor(Config.CHOOSER_PAGE_DESC_PRODUCT_COLOR);

            // Help rows get no click listener, so tapping them does nothing.
            if (!screen.equals("HELP")) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startNextProduct();
                    }
                });
            }
        }

        /**
         * getPosition gives the row position at tap time, and that code is mapped to the same
         * startNextProduct call as the single-product branch. Codes not listed are ignored.
         */
        public void startNextProduct(){
            if (products[getPosition()].equals("AI")) {
                ((EntryUnified_Activity) context).startNextProduct("AI");
            } else if (products[getPosition()].equals("VI")) {
                ((EntryUnified_Activity) context).startNextProduct("VI");
            } else if (products[getPosition()].equals("VI_ESIGNING")) {
                ((EntryUnified_Activity) context).startNextProduct("VI_ESIGNING");
            } else if (products[getPosition()].equals("EID")) {
                ((EntryUnified_Activity) context).startNextProduct("EID");
            } else if (products[getPosition()].equals("EID_ESIGNING")) {
                ((EntryUnified_Activity) context).startNextProduct("EID_ESIGNING");
            } else if (products[getPosition()].equals("AI_QES_BANKTRANSFER")) {
                ((EntryUnified_Activity) context).startNextProduct("AI_QES_BANKTRANSFER");
            } else if (products[getPosition()].equals("AI_AML")) {
                ((EntryUnified_Activity) context).startNextProduct("AI_AML");
            } else if (products[getPosition()].equals("AI_AML_BANKTRANSFER")) {
                ((EntryUnified_Activity) context).startNextProduct("AI_AML_BANKTRANSFER");
            } else if (products[getPosition()].equals("AI_QES")) {
                ((EntryUnified_Activity) context).startNextProduct("AI_QES");
            }
        }
    }

    /**
     * Stores the Retrofit callback and replaces any earlier one.
     */
    public void setProductItemClickListener(Callback<Models_OfficeHours> listener) {
        this.productItemClickListener = listener;
    }

}
