package com.zenvalin.magazine.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.models.Country;

import java.util.List;

/**
 * Country list: each row shows the country's flag and name (both resource names from the
 * countries data); the selected country is shown in bold. A tap reports the country.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    private List<Country> mCountries;
    private CountryAdapterListener mListener;

    public CountryAdapter(List<Country> countries, CountryAdapterListener listener) {
        mCountries = countries;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_country_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Country country = mCountries.get(position);
        Context context = holder.itemView.getContext();
        String packageName = context.getPackageName();

        holder.mTextCountry.setText(context.getResources().getIdentifier(country.getTitle(), "string", packageName));
        holder.mImageCountry.setImageResource(context.getResources().getIdentifier(country.getImage(), "drawable", packageName));

        // CountryManager hands out the same instances, so the selection is compared by reference.
        boolean isSelected = country == CountryManager.getInstance().getSelectedCountry();
        holder.itemView.setSelected(isSelected);
        holder.mTextCountry.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener saves the country with its own selected language; a country never
                // chosen before gets its first language, as CountryManager does for a default.
                if (country.getSelectedLanguage() == null) {
                    country.setSelectedLanguage(country.getLanguages().get(0));
                }
                mListener.onCountryChanged(country);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCountries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImageCountry;
        final TextView mTextCountry;

        ViewHolder(View v) {
            super(v);
            mImageCountry = v.findViewById(R.id.image_country);
            mTextCountry = v.findViewById(R.id.text_country);
        }
    }

    public interface CountryAdapterListener {
        void onCountryChanged(Country country);
    }
}
