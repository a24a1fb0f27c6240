/*
 * Renders side-menu rows from a list of SideMenuItem in a ListView-style ArrayAdapter. Each row
 * shows an icon, a title and an optional counter. Rows are reused through a ViewHolder stored in
 * the view's tag, so views are looked up only when a row is first inflated.
 */
package co.melderix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.melderix.R;
import co.melderix.models.SideMenuItem;

import java.util.ArrayList;

public class SideMenuAdapter extends ArrayAdapter<SideMenuItem> {
    private Context context = null;
    private ArrayList<SideMenuItem> menuItems;

    public SideMenuAdapter(Context context, int textViewResourceId, ArrayList<SideMenuItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        menuItems = objects;
    }

    /**
     * Reuses convertView when it is given. Only a freshly inflated row gets a new holder, has its
     * menu section made visible and stores the holder as its tag, which the reuse branch reads
     * back.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.slide_menu_item, null);

            viewHolder = new ViewHolder();
            viewHolder.top = (RelativeLayout) view.findViewById(R.id.menu_header);
            viewHolder.menu = (RelativeLayout) view.findViewById(R.id.menu_menu);
            viewHolder.menu.setVisibility(View.VISIBLE);
            viewHolder.name = (TextView) view.findViewById(R.id.menu);
            viewHolder.logo = (ImageView) view.findViewById(R.id.menu_icon);
            viewHolder.counter = (TextView) view.findViewById(R.id.counter);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Icon, title and counter are rebound on every call, so a recycled row never keeps the
        // previous item's values.
        viewHolder.logo.setImageResource(this.menuItems.get(position).getIcon());
        viewHolder.name.setText(this.menuItems.get(position).getTitle());
        if (this.menuItems.get(position).isCountVisible()) {
            viewHolder.counter.setVisibility(View.VISIBLE);
            viewHolder.counter.setText(this.menuItems.get(position).getCount());
        } else {
            // Hiding the counter explicitly matters because a reused row may come from an item
            // that showed it.
            viewHolder.counter.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Cache of row views kept in each row's tag.
     */
    private class ViewHolder {
        private RelativeLayout top;
        private RelativeLayout menu = null;
        private TextView name = null;
        private ImageView logo = null;
        private TextView counter = null;
    }
}
