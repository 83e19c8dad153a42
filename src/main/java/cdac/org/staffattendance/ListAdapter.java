/*
 * Binds a list of RecyclerData records into attendance_status rows that show a name, mobile
 * number, school, block and check-in time. The time arrives as a timestamp string and is parsed
 * again on every bind into a 12-hour clock, using two shared formatters. The call icon in each row
 * reports its tap and row position to the AbsentListener given to the three-argument constructor.
 */
package cdac.org.staffattendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder>{

    List<RecyclerData> malbumlist;
    Context mcontext;
    Date date;
    /**
     * Parses the stored timestamp. simpleDateFormat2 renders only the time part, so a value ending
     * in T14:05:00 shows as 02:05 PM in an English locale.
     */
    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat simpleDateFormat2=new SimpleDateFormat("hh:mm aa");
    public AbsentListener listener;

    public ListAdapter(Context applicationcontext, List<RecyclerData> album_list){
        this.mcontext=applicationcontext;
        this.malbumlist=album_list;
    }

    public ListAdapter(Context applicationcontext, List<RecyclerData> album_list,AbsentListener absentlistener){
        this.mcontext=applicationcontext;
        this.malbumlist=album_list;
        this.listener=absentlistener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View myview=LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_status, parent, false);
        return new MyViewHolder(myview);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RecyclerData albums=malbumlist.get(position);

        holder.txtName.setText(albums.getName());
        holder.txtMobile.setText(albums.getMobile());
        holder.txtSchool.setText(albums.getSchoolName());
        holder.txtBlock.setText(albums.getBlockName());

        // The string nodate marks a record with no time. The time view is cleared so a recycled
        // row does not keep an earlier row's time.
        if(albums.getDate().equals("nodate")){
            holder.txtTime.setText("");
        }
        else {
            try {
                date=simpleDateFormat.parse(albums.getDate());
                holder.txtTime.setText(simpleDateFormat2.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getItemCount() {
        return malbumlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName,txtMobile,txtBlock,txtSchool,txtTime;
        public ImageView btnCall;


        public MyViewHolder(final View itemView) {
            super(itemView);

            txtName=(TextView)itemView.findViewById(R.id.sname);
            txtMobile=(TextView)itemView.findViewById(R.id.smobile);
            txtBlock=(TextView)itemView.findViewById(R.id.sblock);
            txtSchool=(TextView)itemView.findViewById(R.id.sschool);
            txtTime=(TextView)itemView.findViewById(R.id.stime);

            btnCall=(ImageView)itemView.findViewById(R.id.btnCall);


                // The listener is attached once per holder, and the row is looked up at tap time
                // through getAdapterPosition. That position stays correct after items move, but it
                // is NO_POSITION (-1) while the item is being removed.
                btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.callOnClick(v,getAdapterPosition());
                    }
                });


        }
    }

    public interface AbsentListener{
        void callOnClick(View v, int eposition);
    }

}
