/*
 * Renders a list of reason codes as single-choice radio rows and reports clicks to a
 * ReasonSelectionListener. Each row shows the localized label for its code. selectedPosition is
 * the only selection state: a click stores the row's position and rebinds every row, so only that
 * row stays checked. The listener receives both the raw code and its label.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

import java.util.ArrayList;

public class CancelReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static final String TAG = "CancelReasonAdapter";

  private final LayoutInflater inflater;
  ReasonSelectionListener listener;
  private Context context;
  /**
   * NO_POSITION matches no row, so nothing is checked when the list first appears.
   */
  private int selectedPosition = RecyclerView.NO_POSITION;
  /**
   * Replaced by the owning fragment, which then calls notifyDataSetChanged before attaching the
   * adapter.
   */
  ArrayList<String> reasons = new ArrayList<>();

  public CancelReasonAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                    final int viewType) {
    final View view = inflater.inflate(R.layout.idnow_cancel_reason_item_layout, parent, false);
    final ReasonViewHolder holder = new ReasonViewHolder(view);

    return holder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final ReasonViewHolder reasonViewHolder = (ReasonViewHolder) holder;
    reasonViewHolder.reasonText.setText(getReasonLabel(reasons.get(position)));

    // Checked state is set explicitly in both branches because recycled views keep the state of
    // the row they showed before.
    if (selectedPosition == position) {
      reasonViewHolder.radioButton.setChecked(true);
    } else {
      reasonViewHolder.radioButton.setChecked(false);
    }

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      // Read once when the row is bound; each click triggers a full rebind, which installs fresh
      // listeners with current positions.
      int adapterPosition = holder.getAdapterPosition();

      @Override
      public void onClick(final View view) {
        selectedPosition = adapterPosition;
        // Rebinds all rows so the previously checked radio button is cleared and only the clicked
        // one stays checked.
        notifyDataSetChanged();
        if (listener != null) {
          String rawReason = reasons.get(adapterPosition);
          // The label goes out as the second argument, which the fragment keeps as its message for
          // reasons other than "other".
          listener.onReasonSelected(rawReason, getReasonLabel(rawReason));
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return CollectionUtils.size(reasons);
  }

  /**
   * Any code not listed, including USER_CANCELLATION_OTHER, falls to the default branch and gets
   * the "other" label.
   */
  private static String getReasonLabel(String reason) {
    String reasonLabel;
    switch (reason) {
      case "USER_CANCELLATION_DOCUMENT_NOT_AVAILABLE":
        reasonLabel = LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.reason.no.document");
        break;
      case "USER_CANCELLATION_SELFIE_NOT_READY":
        reasonLabel = LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.reason.not.ready.selfie");
        break;
      case "USER_CANCELLATION_PRIVACY_CONCERNS":
        reasonLabel = LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.reason.privacy.concern");
        break;
      case "USER_CANCELLATION_USER_NOT_INTERESTED":
        reasonLabel = LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.reason.not.interested");
        break;
      case "USER_CANCELLATION_APP_NOT_RESPONDING":
        reasonLabel = LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.reason.app.frozen");
        break;
      case "USER_CANCELLATION_IDENTIFY_LATER":
        reasonLabel = LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.reason.complete.later");
        break;
      case "USER_CANCELLATION_APP_NOT_SCANNING":
        reasonLabel = LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.reason.not.scan.properly");
        break;
      default:
        reasonLabel = LocalizedStrings.getLocalizedString("idnow.platform.abort.ident.reason.other");
        break;
    }
    return reasonLabel;
  }

  final class ReasonViewHolder extends RecyclerView.ViewHolder {
    TextView reasonText;
    RadioButton radioButton;

    ReasonViewHolder(final View itemView) {
      super(itemView);
      reasonText = itemView.findViewById(R.id.reason_item);
      radioButton = itemView.findViewById(R.id.reason_item_radio);
      // Uses the adapter's context, which is why this holder is an inner class rather than a
      // static nested one.
      IDnowCommonUtils.applyTypeface(context, reasonText, "regular");
    }
  }

  public interface ReasonSelectionListener {
    void onReasonSelected(String reason, String otherReasonText);
  }
}
