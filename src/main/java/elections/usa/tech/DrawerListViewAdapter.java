/*
 * Supplies the rows of the side drawer list, pairing each icon with its label by array position.
 * Rows are inflated once and reused through a ViewHolder kept in the view's tag.
 */
package elections.usa.tech;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerListViewAdapter extends BaseAdapter {

    // Context used to inflate the cells
    private Context mContext;

    // Drawer item icons and labels, matched by position
    private int[] itemImagesResource = {
        R.mipmap.profile_icon,
        R.mipmap.ticket,
        R.mipmap.ticket,
        R.mipmap.ticket,
        R.mipmap.ticket,
        R.mipmap.share_icon,
        R.mipmap.settings_icon
    };
    /**
     * Must keep the same length and order as itemImagesResource, because getCount uses the icon
     * array and getView indexes both with the same position.
     */
    private String[] itemStringResource = {
        "Home",
        "Service Tickets",
        "Closed Tickets",
        "Collect Poll Data",
        "Toolbox",
        "Share",
        "Logout"
    };

    public DrawerListViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return itemImagesResource.length;
    }

    /**
     * Returns the position itself, since the rows have no backing objects beyond the two arrays.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers should identify the chosen entry by position, where 0
        // is Home and 6 is Logout.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // This fresh holder is only kept for new rows; a recycled row replaces it with the holder
        // stored in its tag.
        ViewHolder holder = new ViewHolder();
        // Create a new view if null
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters on the cell's root are not applied
            // from the list.
            v = inflater.inflate(R.layout.sliding_drawer_listview_cell, null);

            TextView itemName = (TextView) v.findViewById(R.id.cell_textView);
            ImageView itemImage = (ImageView) v.findViewById(R.id.cell_imageView);

            holder.itemName = itemName;
            holder.itemImage = itemImage;

            // Remember the viewholder
            // Improving performance by stopping repetitive calls to findviewbyid
            v.setTag(holder);
        } else {
            // get ViewHolder
            holder = (ViewHolder) v.getTag();
        }

        //Set the values to the information in the arrays at the given position
        holder.itemImage.setBackgroundResource(itemImagesResource[position]);
        holder.itemName.setText(itemStringResource[position]);

        return v;
    }

    // Views in cell that require reference
    private static class ViewHolder {
        /**
         * Filled once per inflated row and read back for each later reuse of that row.
         */
        public TextView itemName;
        public ImageView itemImage;
    }
}
