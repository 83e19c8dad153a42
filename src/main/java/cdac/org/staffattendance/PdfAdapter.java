/*
 * Binds a list of strings to rows of the pdf_list layout, each showing its string as a title next
 * to view and delete buttons. Button presses go to an AdapterListener with the row's adapter
 * position at click time; the adapter itself changes neither the list nor the files. When built
 * with the Activity constructor no listener is set, so both buttons do nothing.
 */
package cdac.org.staffattendance;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.CustomViewHolder> {
    /**
     * The caller's list is stored by reference, so the caller must change it and notify the
     * adapter together.
     */
    private ArrayList<String> items;
    Context mcontext;
    public AdapterListener listener;
    private Activity activity;
    public PdfAdapter(Context mcontext, ArrayList<String> items, AdapterListener listener) {
        this.mcontext = mcontext;
        this.items = items;
        this.listener = listener;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button btnView,btnDelete;

        public CustomViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.titlepdf);
            btnView = (Button) view.findViewById(R.id.btnViewFile);
            btnDelete = (Button) view.findViewById(R.id.btnDeleteFile);
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it follows moves; during a
                    // layout change RecyclerView may report NO_POSITION, which is passed on as it
                    // is.
                    if (listener != null)
                        listener.viewButtonOnClick(v,getAdapterPosition());
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.deleteButtonOnClick(v,getAdapterPosition());
                }
            });
        }
    }



    /**
     * Leaves listener and mcontext null; rows still show their titles, but the null check ignores
     * their button presses.
     */
    public PdfAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pdf_list, parent, false);

        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        String model = items.get(position);
        holder.title.setText(model);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    public interface AdapterListener{
        void viewButtonOnClick(View v, int position);
        void deleteButtonOnClick(View v,int position);
    }
}
