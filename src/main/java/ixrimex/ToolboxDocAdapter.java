/*
 * Binds a list of string maps to ListView rows and reads only the doc_name key of each map. Rows
 * are recycled through a ViewHolder stored as the view's tag, so findViewById runs once per
 * inflated row rather than once per bind. The list is stored as passed in, not copied.
 */
package ixrimex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListView adapter over the toolbox documents; each row shows the document's doc_name.
 */
public class ToolboxDocAdapter extends BaseAdapter {

    Context _context;
    ArrayList<HashMap<String, String>> _listViewArrayListHashMap;
    LayoutInflater inflater;

    public ToolboxDocAdapter(Context context, ArrayList<HashMap<String, String>> listViewArrayListHashMap) {
        _context = context;
        _listViewArrayListHashMap = listViewArrayListHashMap;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the row id, so ids do not stay with a document when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated with a null parent, so layout params on the row's root are not
            // applied.
            convertView = inflater.inflate(R.layout.toolbox_doc_row, null);
            holder = new ViewHolder();

            holder.tv_doc_name = (TextView) convertView.findViewById(R.id.id_tv_doc_name);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, set in the branch above.
            holder = (ViewHolder) convertView.getTag();
        }

        // A map without doc_name yields null, which TextView shows as empty text.
        holder.tv_doc_name.setText(_listViewArrayListHashMap.get(position).get("doc_name"));
        return convertView;
    }

    public static class ViewHolder {
        private TextView tv_doc_name;
    }
}
