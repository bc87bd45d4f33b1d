/*
 * Binds a list of Aartus items to RecyclerView rows, each showing a title and an image loaded
 * through Glide, and opens MainActivity with the tapped item. onCreateViewHolder inflates a row
 * and wraps it in an AartiHolder, and onBindViewHolder fills that row for a position. The holder's
 * click handler reads the same list by adapter position. The list and the Context given to the
 * constructor are shared by binding and clicks.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velverix.matakiaarti.MainActivity;
import com.velverix.matakiaarti.R;

import java.util.List;

import model.Aartus;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link Aartus} and opens
 * {@link MainActivity} for the tapped item.
 */
public class AartiAdapter extends RecyclerView.Adapter<AartiAdapter.AartiHolder> {

    private List<Aartus> mAartiList;
    private Context mContext;

    /**
     * Keeps the given list by reference, so changes made to it elsewhere appear only after the
     * adapter is notified.
     */
    public AartiAdapter( Context mContext,List<Aartus> items) {
        this.mAartiList = items;
        this.mContext = mContext;
    }



    @Override
    public AartiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View aartiView =  LayoutInflater.from(context).inflate(R.layout.item_rv, parent, false);

        AartiHolder viewHolder = new AartiHolder(mContext,aartiView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AartiHolder holder, int position) {
        // Get the data model based on position
        Aartus aarti = mAartiList.get(position);

        // Set item views based on the data model
        holder.tvAartiName.setText(aarti.getAartiTitle());

        // The loading drawable shows while the image is fetched, and error_img replaces it if the
        // load fails.
        Glide.with(mContext).load(aarti.getImage()).placeholder(R.drawable.loading).error(R.drawable.error_img).into(holder.image) ;

    }

    @Override
    public int getItemCount() {
        return mAartiList.size();
    }


    public class AartiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvAartiName;
        public ImageView image;
        private Context context;


        public AartiHolder(Context context,View itemView) {
            super(itemView);

            tvAartiName =(TextView)  itemView.findViewById(R.id.aartiName);
            image = (ImageView) itemView.findViewById(R.id.image);

            this.context = context;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Get the position of the row element
            int mPosition = getAdapterPosition();
            // NO_POSITION comes back when the row was removed or a layout is pending, so the guard
            // keeps get() from being called with -1.
            if(mPosition != RecyclerView.NO_POSITION) {
                // Get the Aarti corresponding to the row element
                Aartus aarti = mAartiList.get(mPosition);
                Intent mainActivity = new Intent(mContext, MainActivity.class);
                mainActivity.putExtra("aarti",aarti);
                mContext.startActivity(mainActivity);
            }
        }
    }

}
