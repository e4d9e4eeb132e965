/*
 * Binds OCR results to rows that show a localized field title and the recognized text. It also
 * wires the two buttons of a bar that sits outside the list to the listener's onRetry and
 * onProceed. The fragment builds it with its button bar, then assigns results and calls
 * notifyDataSetChanged, and the fragment's connectivity listener toggles both buttons through
 * setButtonsEnabled.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class OcrResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private IDnowGhostButton cancelButton;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives the button taps; the result fragment passes itself.
     */
    private final OcrResultListener listener;
    /**
     * The fragment replaces this list as a whole. Rows read it at bind time, so any change needs a
     * notify call before it shows.
     */
    List<OcrResult> results = new ArrayList();
    private IDnowPrimaryButton proceedButton;
    private LinearLayout buttonBar;

    public interface OcrResultListener {
        void onRetry();

        void onProceed();
    }

    /**
     * Looks up both buttons inside the given bar, so the bar must contain ocr_id_cancel and
     * ocr_id_ok. These are the same views the fragment holds, and setting their texts and
     * listeners here overwrites any set earlier.
     */
    public OcrResultAdapter(Context context2, OcrResultListener ocrResultListener, LinearLayout linearLayout) {
        this.inflater = LayoutInflater.from(context2);
        this.listener = ocrResultListener;
        this.buttonBar = linearLayout;
        this.context = context2;
        this.buttonBar.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        this.cancelButton = this.buttonBar.findViewById(R.id.ocr_id_cancel);
        this.cancelButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.ocr.v2.checkscreen.redoButton"));
        this.cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                OcrResultAdapter.this.listener.onRetry();
            }
        });
        this.proceedButton = this.buttonBar.findViewById(R.id.ocr_id_ok);
        this.proceedButton.setText(LocalizedStrings.getLocalizedString("idnow.platform.ocr.v2.checkscreen.proceedButton"));
        // The tint pairs the theme's state arrays with its gradient colours by index, so the
        // proceed colour follows the enabled state.
        IDnowCommonUtils.setButtonTint(this.proceedButton, new ColorStateList(ThemeColors.getStateColorList(), ThemeColors.getGradientColors()));
        this.proceedButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                OcrResultAdapter.this.listener.onProceed();
            }
        });
    }

    /**
     * There is only one row type; onCreateViewHolder ignores the value.
     */
    @Override 
    public final int getItemViewType(int i) {
        return 1;
    }

    @Override 
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OcrItemHolder(this.inflater.inflate(R.layout.idnow_ocr_result_item_body, viewGroup, false));
    }

    @Override 
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OcrItemHolder ocrItemHolder = (OcrItemHolder) viewHolder;
        OcrResult ocrResult = this.results.get(i);
        // Null results and the MRZ entry are bound as blank rows, not skipped, so they still take
        // a position and count toward getItemCount.
        if (CollectionUtils.isNotNull(ocrResult) && !"idnow.platform.ocr.checkscreenLabel.mrz".equals(ocrResult.getFieldType())) {
            String fieldType = this.results.get(i).getFieldType();
            String localizedString = LocalizedStrings.getLocalizedString(fieldType);
            String plainText = this.results.get(i).getPlainText();
            // Street and city may wrap to five lines, and every other value is cut to one. Both
            // branches set the limit because holders are recycled.
            if (fieldType.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressStreet") || fieldType.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressCity")) {
                ocrItemHolder.fieldText.setMaxLines(5);
            } else {
                ocrItemHolder.fieldText.setMaxLines(1);
            }
            ocrItemHolder.fieldTitle.setText(localizedString);
            ocrItemHolder.fieldText.setText(plainText);
        } else {
            ocrItemHolder.fieldTitle.setText("");
            ocrItemHolder.fieldText.setText("");
        }
        // The last row hides its divider: with 3 results, position 2 gets GONE and positions 0 and
        // 1 show it. Both cases are set because a recycled holder keeps its old visibility.
        if (i == getItemCount() - 1) {
            ocrItemHolder.divider.setVisibility(8);
        } else {
            ocrItemHolder.divider.setVisibility(0);
        }
    }

    @Override 
    public final int getItemCount() {
        // Gives 0 rows whenever CollectionUtils reports the list empty, so size() is only read
        // past that check.
        if (CollectionUtils.isEmpty((Collection<?>) this.results)) {
            return 0;
        }
        return this.results.size();
    }

    /**
     * Caches the row views and applies the regular typeface once per holder instead of on every
     * bind.
     */
    public final class OcrItemHolder extends RecyclerView.ViewHolder {
        public TextView fieldText;
        public TextView fieldTitle;
        private View divider;

        OcrItemHolder(View view) {
            super(view);
            this.fieldTitle = view.findViewById(R.id.ocr_id_title);
            this.fieldText = view.findViewById(R.id.ocr_id_text);
            this.divider = view.findViewById(R.id.divider);
            IDnowCommonUtils.applyTypeface(OcrResultAdapter.this.context, this.fieldTitle, "regular");
            IDnowCommonUtils.applyTypeface(OcrResultAdapter.this.context, this.fieldText, "regular");
        }
    }

    /**
     * Called by the fragment's connectivity listener; the null checks guard buttons that were
     * never found.
     */
    public final void setButtonsEnabled(boolean z) {
        IDnowGhostButton iDnowGhostButton = this.cancelButton;
        if (iDnowGhostButton != null) {
            iDnowGhostButton.setEnabled(z);
        }
        IDnowPrimaryButton iDnowPrimaryButton = this.proceedButton;
        if (iDnowPrimaryButton != null) {
            iDnowPrimaryButton.setEnabled(z);
        }
    }
}
