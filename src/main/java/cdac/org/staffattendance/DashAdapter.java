/*
 * Reuses DownloadsAdapter's text rows for dashboard categories. It passes only each category's
 * name to the base class and tints each row's background from a color palette that repeats.
 */
package cdac.org.staffattendance;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

public class DashAdapter extends DownloadsAdapter {

    private String[] colors;

    public DashAdapter(Context context, String[] colors, ArrayList<RecyclerViewItem> categories) {
        super(context, names(categories));
        this.colors = colors;
    }

    /**
     * This is a static helper because the super constructor call must run first, before any
     * instance code can run.
     */
    private static ArrayList<String> names(ArrayList<RecyclerViewItem> categories) {
        ArrayList<String> names = new ArrayList<>();
        for (RecyclerViewItem category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Colors repeat by modulo: with 3 colors, position 4 gets colors[1]. Each entry must be a
        // string Color.parseColor accepts, such as "#RRGGBB", and the array needs at least one
        // entry.
        holder.itemView.setBackgroundColor(Color.parseColor(colors[position % colors.length]));
    }
}
