/*
 * Base for RecyclerView adapters whose rows report taps: every holder registers itself as its row
 * view's click listener and forwards the tapped view and its adapter position to the adapter's one
 * OnItemClickListener. The field is read at tap time, so a listener set after rows are bound still
 * receives their taps.
 */
package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base adapter of the app's RecyclerViews. A tap on a row is passed to the listener the screen
 * sets, with the row's position.
 */
public abstract class CustomRecyclerViewAdapter extends RecyclerView.Adapter<CustomRecyclerViewAdapter.CustomRecycleViewHolder> {

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Rows without a listener set, such as chat messages, ignore taps.
     */
    public class CustomRecycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CustomRecycleViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
