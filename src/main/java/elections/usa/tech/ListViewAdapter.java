/*
 * Shows a list of scan entries, each a map whose "scan_result" and "scan_time" values fill the two
 * text fields of a list_view_row cell. The adapter reads the caller's list directly, so the caller
 * must call notifyDataSetChanged after changing that list.
 */
package elections.usa.tech;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter{

    Context _context;
    /**
     * The caller's list itself, not a copy; its size sets the row count and each map supplies one
     * row.
     */
    ArrayList<HashMap<String, String>> _listViewArrayListHashMap;
    LayoutInflater inflater;

    public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> listViewArrayListHashMap) {
        _context = context;
        _listViewArrayListHashMap = listViewArrayListHashMap;
        // The inflater is fetched once here so getView does not look it up for every row.
        inflater  = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _listViewArrayListHashMap.size();
    }

    @Override
    public Object getItem(int position) {
        return _listViewArrayListHashMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // saved in their tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_view_row, null);
            holder = new ViewHolder();

            holder.tv_list_view_row_scan_result = (TextView) convertView.findViewById(R.id.id_tv_list_view_row_scan_result);
            holder.tv_list_view_row_time = (TextView) convertView.findViewById(R.id.id_tv_list_view_row_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A map missing either key passes null to setText for that field.
        holder.tv_list_view_row_scan_result.setText(_listViewArrayListHashMap.get(position).get("scan_result"));
        holder.tv_list_view_row_time.setText(_listViewArrayListHashMap.get(position).get("scan_time"));
        return convertView;
    }


    /**
     * Holds the text views of one inflated row so findViewById is not repeated when the row is
     * reused.
     */
    public static class ViewHolder {
        private TextView tv_list_view_row_scan_result, tv_list_view_row_time;
        private ImageView iv_loader_image;
    }
}
