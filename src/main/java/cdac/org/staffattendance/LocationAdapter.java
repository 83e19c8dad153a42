/*
 * Binds RecyclerData records into approval_list rows that show a school, a block and an approval
 * status, each with a label in front. The status arrives as a numeric code string, which
 * onBindViewHolder turns into words.
 */
package cdac.org.staffattendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.MyViewHolder>{

    Context mcontext;
    private static LayoutInflater inflater = null;
    private ArrayList<RecyclerData> categories;

    public LocationAdapter(Context applicationcontext, ArrayList<RecyclerData> marketmodels){
        this.mcontext=applicationcontext;
        this.categories=marketmodels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myview=LayoutInflater.from(parent.getContext()).inflate(R.layout.approval_list, parent, false);
        return new MyViewHolder(myview);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RecyclerData data = categories.get(position);

        holder.txtschool.setText("School: "+data.getSchoolName());
        holder.txtBlock.setText("Block: "+data.getBlockName());

        // The codes map 0 to Rejected, 1 to Pending and 2 to Approved. Any other value sets no
        // text, so the view keeps whatever the layout or a recycled row left there.
        if(data.getStatus().equals("0")){
            holder.txtStatus.setText("Status: Rejected");
        }
        else if (data.getStatus().equals("1")){
            holder.txtStatus.setText("Status: Pending");
        }
        else if (data.getStatus().equals("2")){
            holder.txtStatus.setText("Status: Approved");

        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor. That list is held by reference,
        // not copied, so the caller's changes appear once the adapter is notified.
        return categories.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtschool,txtBlock,txtStatus;

        public MyViewHolder(final View itemView) {
            super(itemView);

            txtschool = (TextView) itemView.findViewById(R.id.tvSchool);
            txtBlock = (TextView) itemView.findViewById(R.id.tvBlock);
            txtStatus = (TextView) itemView.findViewById(R.id.tvStatus);

        }
    }
}
