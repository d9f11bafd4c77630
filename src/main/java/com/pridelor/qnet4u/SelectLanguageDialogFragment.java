/*
 * Builds a dialog that lists the language_items string array in a vertical RecyclerView. The
 * adapter gets both the items and this fragment, so it holds a reference back to the dialog that
 * shows it. The dialog itself is an AlertDialog built around the inflated layout.
 */
package com.pridelor.qnet4u;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.pridelor.qnet4u.adapter.LanguagesAdapter;

public class SelectLanguageDialogFragment extends DialogFragment {
    private RecyclerView recyclerLanguages;

    /**
     * Empty public constructor the framework uses to recreate the fragment, for example after a
     * configuration change.
     */
    public SelectLanguageDialogFragment() {
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent and without attaching; the AlertDialog supplies the
        // container when setView adds the view.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_language, null, false);

        recyclerLanguages = (RecyclerView) v.findViewById(R.id.recycler_languages);
        recyclerLanguages.setAdapter(new LanguagesAdapter(getResources().getStringArray(R.array.language_items), this));
        recyclerLanguages.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView lays out and shows no rows until a layout manager is set.
        recyclerLanguages.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        
        builder.setView(v);

        return builder.create();
    }
}
