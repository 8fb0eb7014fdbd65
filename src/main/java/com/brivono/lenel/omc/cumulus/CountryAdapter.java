package com.brivono.lenel.omc.cumulus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.cumulus2.Country;

/**
 * Rows of the country calling-code picker: name and "+code". filter() narrows the rows shown to
 * countries whose name (or code) contains the typed text; getItems() is the list the rows show.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    private final List<Country> countries;
    private final List<Country> items;
    private final Context context;

    public CountryAdapter(List<Country> countries, Context context) {
        this.countries = new ArrayList<>(countries);
        this.items = new ArrayList<>(countries);
        this.context = context;
    }

    public List<Country> getItems() {
        return items;
    }

    public void filter(String text) {
        String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        items.clear();
        for (Country country : countries) {
            if (query.isEmpty()
                    || country.getCountryName().toLowerCase(Locale.getDefault()).contains(query)
                    || String.valueOf(country.getCountryCode()).startsWith(query.replace("+", ""))) {
                items.add(country);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.country_code_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Country country = items.get(position);
        holder.name.setText(country.getCountryName());
        holder.code.setText("+" + country.getCountryCode());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.countryName);
            code = view.findViewById(R.id.countryCode);
        }
    }
}
