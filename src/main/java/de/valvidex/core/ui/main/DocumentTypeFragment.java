/*
 * Shows a titled expandable list of document types and reports the user's choice through
 * DocumentTypeListener. The groups and documentsByGroup fields hold the same header keys and
 * per-group lists that DocumentTypeAdapter draws, and each click is resolved against them by
 * position. Click handling is installed once the activity exists and is gated by ready. A group
 * holding exactly one document is chosen on tap instead of being expanded.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fragment listing the selectable document types in an expandable list.
 *
 */
public final class DocumentTypeFragment extends Fragment {

    // List Header parents of available documents.
    List<String> groups;
    // List of documents
    LinkedHashMap<String, List<DocumentType>> documentsByGroup;
    // Adapter for the list.
    DocumentTypeAdapter adapter;
    // List View
    ExpandableListView listView;
    // Listener
    DocumentTypeListener listener;
    // Flag for ready state
    boolean ready;

    public DocumentTypeFragment() {
    }

    /**
     * The arguments bundle is left empty; nothing in this class reads it.
     */
    public static DocumentTypeFragment newInstance() {
        final DocumentTypeFragment fragment = new DocumentTypeFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.idnow_fragment_document_type, container, false);
        listView = view.findViewById(R.id.expandable_list);
        final TextView titleView = view.findViewById(R.id.document_type_title);
        IDnowCommonUtils.applyTypeface(getContext(), titleView, "bold");
        titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorKey.PRIMARY));
        titleView.setText(LocalizedStrings.getLocalizedString("idnow.platform.classification.idselection.select.idtype"));
        return view;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Before this point listView has no listeners. Once they are set, ready lets them act
        // instead of swallowing clicks.
        ready = true;
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the group neither expands nor collapses
                // while the fragment is not ready.
                if (!ready) {
                    return true;
                } else {
                    if (documentsByGroup != null && !documentsByGroup.isEmpty() && !CollectionUtils.isEmpty(groups)) {
                        // A group with a single document is selected at once: a group holding only
                        // a passport reports that passport, and returning true keeps it from
                        // expanding. A group with two or more documents falls through to false, so
                        // the list expands it as usual.
                        if (documentsByGroup.get(groups.get(groupPosition)).size() == 1) {
                            listener.onDocumentTypeSelected(documentsByGroup.get(groups.get(groupPosition)).get(0));
                            return true;
                        }
                    }
                    return false;
                }
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public final void onGroupCollapse(int groupPosition) {
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (!ready) {
                    return true;
                } else {
                    // listener, groups and documentsByGroup must all be set by the time a child is
                    // tapped; the child is found the same way the adapter's getChild finds it.
                    listener.onDocumentTypeSelected(documentsByGroup.get(groups.get(groupPosition)).get(childPosition));
                    return false;
                }
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public final void onGroupExpand(int groupPosition) {
            }
        });
    }

    public interface DocumentTypeListener {
        void onDocumentTypeSelected(DocumentType type);
    }
}
