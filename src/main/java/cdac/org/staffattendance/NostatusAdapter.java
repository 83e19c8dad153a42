/*
 * Shows each RecyclerData entry as a row with two labels, teacher name and attendance status.
 * onCreateViewHolder inflates the row, MyViewHolder looks up its labels once, and onBindViewHolder
 * fills them from the list element at that position.
 */
package cdac.org.staffattendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class NostatusAdapter extends RecyclerView.Adapter<NostatusAdapter.MyViewHolder> {

    Context mcontext;

    /**
     * Held by reference, so the list must not be null, since getItemCount calls size on it.
     */
    List<RecyclerData> malbumlist;

    public NostatusAdapter(Context mcontext, List<RecyclerData> malbumlist) {
        this.mcontext = mcontext;
        this.malbumlist = malbumlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_text_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Position runs from 0 to getItemCount() minus 1.
        RecyclerData album = malbumlist.get(position);

        holder.title.setText("Teacher Name : " + album.getName());
        holder.subtitle.setText("Teacher Attendance : " + album.getStatus());

    }


    @Override
    public int getItemCount() {
        return malbumlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle, time;

        public MyViewHolder(View view) {
            super(view);
            // The layout must contain these ids, or findViewById returns null and binding fails.
            title = view.findViewById(R.id.title);

            subtitle = view.findViewById(R.id.subtitle);

        }
    }

}
