/*
 * Supplies the rows of an expandable list of document types. The groups list fixes the order of
 * header keys, and documentsByGroup maps each key to the document types shown under it. Group rows
 * translate the header key, pick an icon from the key's last dot-separated part and switch the
 * arrow to match the open or closed state. Child rows translate a fixed string key for each
 * document type. Both collections are kept as the references passed in, so later changes by the
 * caller show up on the next redraw.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A backend for listing document types with groups.
 *
 */
final class DocumentTypeAdapter extends BaseExpandableListAdapter {

    // Context
    private Context context;
    // Group header
    private List<String> groups;
    // Group children
    private LinkedHashMap<String, List<DocumentType>> documentsByGroup;

    /**
     * Constructor.
     */
    public DocumentTypeAdapter(Context context, List<String> listDataHeader, LinkedHashMap<String, List<DocumentType>> listChildData) {
        this.context = context;
        this.groups = listDataHeader;
        this.documentsByGroup = listChildData;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosititon) {
        // Looks up the group's key in the map and indexes its list, so every key in groups needs a
        // list in documentsByGroup or this throws a NullPointerException; getChildrenCount relies
        // on the same lookup.
        return this.documentsByGroup.get(groups.get(groupPosition)).get(childPosititon);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: after the data
        // changes, the same id can point to a different item.
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final DocumentType child = (DocumentType) getChild(groupPosition, childPosition);

        // Rows are recycled, so a new one is inflated only when the list has none to reuse; it is
        // inflated without a parent, so the layout root's own layout parameters are not applied.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.idnow_document_type_item, null);
        }

        String key;
        final TextView item = convertView.findViewById(R.id.item_title);
        IDnowCommonUtils.applyTypeface(context, item, "regular");
        // Each known document type maps to a translation key; any other type leaves key null, and
        // the row then shows the type's toString text instead of a translation.
        switch (child) {
            case IDCARD:
                key = "idnow.platform.classification.idselection.idtype.v2.idcard";
                break;
            case IDCARD_PAPER:
                key = "idnow.platform.classification.idselection.idtype.v2.idcard.paper";
                break;
            case PASSPORT:
                key = "idnow.platform.classification.idselection.idtype.v2.passport";
                break;
            case DRIVERS_LICENSE:
                key = "idnow.platform.classification.idselection.idtype.v2.dl";
                break;
            case DRIVERS_LICENSE_PAPER:
                key = "idnow.platform.classification.idselection.idtype.v2.paperdl";
                break;
            case RESIDENCE_PERMIT:
                key = "idnow.platform.classification.idselection.idtype.v2.residencepermit";
                break;
            case RESIDENCE_PERMIT_PAPER:
                key = "idnow.platform.classification.idselection.idtype.v2.residencepermit.paper";
                break;
            default:
                key = null;
        }

        item.setText(key != null ? LocalizedStrings.getLocalizedString(key) : child.toString());
        final LottieAnimationView arrowView = convertView.findViewById(R.id.arrow);
        // Child rows always get the same left-pointing arrow; only group rows change it with the
        // expansion state.
        arrowView.setAnimation(R.raw.idnow_static_ic_arrow_left);
        return convertView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return this.documentsByGroup.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header key does two jobs: it is translated for the title and its last part chooses
        // the icon.
        final String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.idnow_document_type_group, null);
        }
        final TextView headerView = convertView.findViewById(R.id.group_title);
        IDnowCommonUtils.applyTypeface(context, headerView, "regular");
        final LottieAnimationView iconView = convertView.findViewById(R.id.icon);
        // The icon key is the text after the last dot, e.g. "a.b.driver" gives "driver" and the
        // driving-licence animation; a header with no dot gives the whole string, because
        // lastIndexOf returns -1, and anything other than passport, driver or permit gets the
        // generic ID-document icon.
        final String icon = headerTitle.substring(headerTitle.lastIndexOf(".") + 1);
        iconView.setAnimation(icon.equals("passport") ? R.raw.idnow_aid_adddoc_passport :
                icon.equals("driver") ? R.raw.idnow_aid_adddoc_driverlic :
                        icon.equals("permit") ? R.raw.idnow_aid_adddoc_residence :
                                R.raw.idnow_aid_adddoc_iddoc);
        headerView.setText(LocalizedStrings.getLocalizedString(headerTitle));

        final LottieAnimationView imageView = convertView.findViewById(R.id.arrow);
        // A recycled view may still show the other state's arrow, so both branches set it
        // explicitly.
        if (isExpanded) {
            imageView.setAnimation(R.raw.idnow_static_ic_arrow_expand);
        } else {
            imageView.setAnimation(R.raw.idnow_static_ic_arrow_left);
        }

        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must report selectable, or the fragment's child-click listener would not
        // receive taps.
        return true;
    }
}
