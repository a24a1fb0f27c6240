/*
 * Feeds an AdapterView with java.util.Currency values, showing each one as its symbol next to its
 * display name. Both the selected view and every drop-down entry are built by getCustomView from
 * the currency_item layout. Count and items come straight from the array given to the constructor,
 * and each item's ID is its position.
 */
package co.melderix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.melderix.R;

import java.util.Currency;

public class CurrencyAdapter extends ArrayAdapter<Currency> {
    Context contextObj;
    /**
     * The array passed in, held without copying; getCount, getItem and getCustomView read it
     * directly rather than the superclass's list.
     */
    private Currency[] myCurrencyArray;


    public CurrencyAdapter(Context context, int textViewResourceId,
                  Currency[] objects) {
        super(context, textViewResourceId, objects);
        myCurrencyArray = objects;
        contextObj = context;
    }

    @Override
    public int getCount() {
        return myCurrencyArray.length;
    }

    @Override
    public Currency getItem(int position) {
        return myCurrencyArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new view on every call without reusing convertView, so each displayed row costs
     * one inflation; getSymbol and getDisplayName both use the default locale.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)contextObj.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.currency_item, parent, false);
        TextView textSymbol = (TextView)layout.findViewById(R.id.textSymbol);
        textSymbol.setText(myCurrencyArray[position].getSymbol());
        TextView textDesc = (TextView)layout.findViewById(R.id.textDesc);
        textDesc.setText(myCurrencyArray[position].getDisplayName());
        return layout;
    }
}
