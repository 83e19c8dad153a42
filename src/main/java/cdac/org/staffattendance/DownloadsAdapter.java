/*
 * A RecyclerView adapter that shows a list of strings, one per row, using the image_text_list
 * layout and writing each string into the row's title TextView. The list is kept by reference, so
 * later changes to it reach the screen only once the RecyclerView is notified or given a new
 * adapter.
 */
package cdac.org.staffattendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.MyViewHolder> {

    Context mcontext;
    private ArrayList<String> titles;

    public DownloadsAdapter(Context context, ArrayList<String> titles) {
        this.mcontext = context;
        this.titles = titles;
    }

    /**
     * The title view is looked up once, when the row is created, so binding only has to set text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving the RecyclerView to add the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_text_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.title.setText(titles.get(position));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }
}
