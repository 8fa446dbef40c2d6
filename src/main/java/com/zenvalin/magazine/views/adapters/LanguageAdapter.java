/*
 * Lists a country's languages for selection. Each row's name is found by turning the language's
 * title into a string resource id. The row of the selected language is marked selected and bold,
 * by comparing language codes with the selected language of CountryManager's selected country at
 * bind time. A tap only reports the language to the listener, so the rows show a new choice only
 * once they are bound again.
 */
package com.zenvalin.magazine.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.models.Language;

import java.util.List;

/**
 * Language list of the selected country: each row shows the language's name (a string resource
 * name); the selected language is shown in bold. A tap reports the language.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private List<Language> mLanguages;
    private LanguageAdapterListener mListener;

    public LanguageAdapter(List<Language> languages, LanguageAdapterListener listener) {
        mLanguages = languages;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_language_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Language language = mLanguages.get(position);
        Context context = holder.itemView.getContext();

        // The title must name a string resource of this package; getIdentifier returns 0 when it
        // doesn't.
        holder.mTextLanguage.setText(context.getResources().getIdentifier(language.getTitle(), "string", context.getPackageName()));

        // Read from CountryManager on each bind, not stored in the adapter.
        Language selectedLanguage = CountryManager.getInstance().getSelectedCountry().getSelectedLanguage();
        // Compared by code, not by reference: a selected language with code "fr" bolds only the
        // row whose code is "fr". With no selected language, no row is bold.
        boolean isSelected = selectedLanguage != null && selectedLanguage.getCode().equals(language.getCode());
        holder.itemView.setSelected(isSelected);
        holder.mTextLanguage.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter changes no selection itself; the listener decides what to save.
                mListener.onLanguageChanged(language);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLanguages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextLanguage;

        ViewHolder(View v) {
            super(v);
            mTextLanguage = v.findViewById(R.id.text_language);
        }
    }

    public interface LanguageAdapterListener {
        void onLanguageChanged(Language language);
    }
}
