/*
 * Shows a searchable list of countries with their phone codes and returns the one the user taps to
 * the calling activity. loadCountries builds the list from the platform's ISO country codes, using
 * names in the device's first locale and codes from PhoneCodes. onCreate hands that list to a
 * CountryAdapter, and each text change in the search box asks the adapter to filter it. A tap puts
 * the chosen name and code into a result Intent under the companion's keys, then finishes the
 * activity.
 */
package com.brivono.lenel.omc.cumulus.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cumulus2.Country
import com.brivono.lenel.omc.R
import com.brivono.lenel.omc.cumulus.CountryAdapter
import phone.PhoneCodes
import com.brivono.lenel.omc.cumulus.RecyclerClickListener
import com.brivono.lenel.omc.ui.BaseLocationActivity
import java.util.Locale

class CountryCodesActivity : BaseLocationActivity() {
    private lateinit var editSearch : EditText
    private lateinit var recyclerView : RecyclerView

    /**
     * Filled by loadCountries, then replaced in onCreate by the name-sorted copy that the adapter
     * receives.
     */
    private var countries : ArrayList<Country> = ArrayList()

    fun closeDialog(v: View) = finish()

    /**
     * Appends one Country per distinct, non-blank ISO code to the countries field, then returns a
     * new list sorted by display name.
     */
    fun loadCountries() : ArrayList<Country> {
        Locale.getISOCountries()
            .filter{ isoCode -> isoCode.trim().isNotBlank() }
            .distinct()
            .sorted()
            .forEach { isoCode ->
                countries.add(
                    Country(
                        Locale("", isoCode).getDisplayCountry(resources.configuration.locales[0]),
                        PhoneCodes.instance().getCode(isoCode)
                    )
                )
            }
        // sortedWith is stable, so countries whose display names are equal stay in the ISO-code
        // order from the earlier sort.
        return ArrayList(countries.sortedWith(CountryCodesActivity.NameComparator()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.country_codes_activity)
        // These base-activity flags are cleared right after the layout is set and before the list
        // is built.
        this@CountryCodesActivity.batteryCheckEnabled = false
        this@CountryCodesActivity.autoRequestEnabled = false
        this@CountryCodesActivity.receiverEnabled = false
        editSearch = findViewById<EditText>(R.id.editSearch)!!
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!

        countries = loadCountries()

        editSearch?.addTextChangedListener(object : TextWatcher {

            // Filtering is left to the adapter, so what the list shows after this call depends on
            // its filter logic.
            override fun afterTextChanged( editable: Editable?) {
                (recyclerView.adapter as CountryAdapter).filter(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Currently not implemented.
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Currently not implemented.
            }
        })


        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CountryAdapter(countries, this)
        recyclerView.itemAnimator = DefaultItemAnimator()

        recyclerView.addOnItemTouchListener(
            object : RecyclerClickListener(
                this,
                recyclerView,
                object : RecyclerClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The position indexes the adapter's current items rather than countries,
                        // because filtering can change which country sits at each row.
                        var country = (recyclerView.adapter as CountryAdapter).items[position]
                        val dataIntent = Intent().apply {
                            putExtra(COUNTRY_NAME, country.countryName)
                            // The concatenation stores the code as a String extra whatever its
                            // declared type.
                            putExtra(COUNTRY_CODE, "" + country.countryCode)
                        }
                        // Callers read these extras with the keys returned by getCountryNameExtra
                        // and getCountryCodeExtra.
                        setResult(RESULT_OK, dataIntent)
                        finish()
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }
                }) {})
    }

    /** Comparator which compares countries by their names **/
    private class NameComparator : Comparator <Country>{
        override fun compare(c1: Country, c2: Country): Int {
            // compareValues puts a null name first and otherwise uses String.compareTo, which is
            // case-sensitive and not locale-aware.
            return compareValues(c1.countryName, c2.countryName)
        }
    }

    companion object {
        /**
         * The keys are private, so callers can only get them through the two getters below.
         */
        private val COUNTRY_NAME = "BUNDLE_COUNTRY_NAME"
        private val COUNTRY_CODE = "BUNDLE_COUNTRY_CODE"

        fun getCountryCodeExtra() = COUNTRY_CODE
        fun getCountryNameExtra() = COUNTRY_NAME
    }
}
