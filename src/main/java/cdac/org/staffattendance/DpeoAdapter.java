/*
 * Binds a list of RecyclerData entries to mail-style rows that show sender, title, description and
 * a reformatted date. onBindViewHolder parses each stored date string with the input pattern and
 * shows it as day, month abbreviation and year. If parsing fails, the raw string is shown instead.
 * The list is kept by reference, so changes made to it appear once the adapter is notified.
 */
package cdac.org.staffattendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DpeoAdapter extends RecyclerView.Adapter<DpeoAdapter.MyViewHolder>
{

    Context mcontext;
    private static LayoutInflater inflater;
    /**
     * Input pattern: the string must begin with a date, a literal T and a time, or parse throws
     * ParseException.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Output pattern: two-digit day, month abbreviation in the default locale and four-digit year,
     * joined by hyphens.
     */
    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Reused across binds; it only holds the most recently parsed value.
     */
    Date date;
    private ArrayList<RecyclerData> categories;

    public DpeoAdapter(Context context, ArrayList<RecyclerData> categories) {

        this.mcontext=context;
        this.categories = categories;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSender,txtTitle, txtDate, txtDescription;

        public MyViewHolder(View view)
        {
            super(view);
            txtSender = (TextView) view.findViewById(R.id.tvEmailSender);
            txtTitle = (TextView) view.findViewById(R.id.tvEmailTitle);
            txtDescription = (TextView) view.findViewById(R.id.tvEmailDetails);
            txtDate = (TextView) view.findViewById(R.id.tvEmailTime);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_mail_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        RecyclerData category = categories.get(position);
        holder.txtTitle.setText(category.getTitle());
        holder.txtSender.setText(category.getUserName());
        holder.txtDescription.setText(category.getDescription());
        try {
            // On success, the row shows the reformatted date; on failure, the catch below shows
            // the stored text unchanged, so a row never stays blank because of a bad date.
            date = simpleDateFormat.parse(category.getDate());
            String convDate=simpleDateFormat2.format(date);
            holder.txtDate.setText(convDate);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txtDate.setText(category.getDate());
        }

    }

    @Override
    public int getItemCount() {
        // Uses the size of the shared list directly, so the row count follows whatever the list
        // holds at the time it is queried.
        return categories.size();
    }
}
