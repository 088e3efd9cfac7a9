/*
 * Binds a list of notification rows, each one a map of strings, to a ListView using the
 * notification_row layout. getView reuses recycled row views through a ViewHolder stored as the
 * view's tag. It fills in the message and time text and picks the read or unread icon from the
 * row's "is_read" value.
 */
package gcm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAdapter extends BaseAdapter {

    Context _context;
    LayoutInflater inflater;
    /**
     * The list is kept by reference, not copied, so changes made by the caller show up once the
     * adapter is told to refresh.
     */
    ArrayList<HashMap<String, String>> _listViewArrayListHashMap;

    public NotificationAdapter(Context context, ArrayList<HashMap<String, String>> listViewArrayListHashMap) {
        _context = context;
        _listViewArrayListHashMap = listViewArrayListHashMap;
        inflater = (LayoutInflater) _context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position is used as the ID, so IDs are not stable if rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.notification_row, null);
            holder = new ViewHolder();
            holder.tv_list_view_row_message = (TextView) view.findViewById(R.id.id_tv_list_view_row_message);
            holder.tv_list_view_row_time = (TextView) view.findViewById(R.id.id_tv_list_view_row_time);
            holder.iv_notification_image = (ImageView) view.findViewById(R.id.id_iv_notification_image);

            // The tag carries the looked-up child views, so a recycled row skips the findViewById
            // calls.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_list_view_row_message.setText(_listViewArrayListHashMap.get(position).get("notification_message"));
        holder.tv_list_view_row_time.setText(_listViewArrayListHashMap.get(position).get("notification_time"));
        // Only "1", in any letter case, counts as read; any other value shows the unread icon.
        // Every row must contain "is_read", since its value is dereferenced here.
        if(_listViewArrayListHashMap.get(position).get("is_read").equalsIgnoreCase("1"))
        holder.iv_notification_image.setBackgroundResource(R.mipmap.read_notification);
        else
        holder.iv_notification_image.setBackgroundResource(R.mipmap.unread_notification);

        return view;
    }

    public static class ViewHolder {
        private TextView tv_list_view_row_message;
        private TextView tv_list_view_row_time;
        private ImageView iv_notification_image;
    }

}
